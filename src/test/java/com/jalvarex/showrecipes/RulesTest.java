/*
 * Checks the lower-level rules directly, without a server: how gui.yml values are read, how recipe
 * counts turn into page counts, and how search text and cancel words are matched. Each test builds
 * its input in place and checks the returned values.
 */
package com.jalvarex.showrecipes;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.List;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules under the jobs that no job's test takes the path of. */
class RulesTest {

    @Test
    void loadKeepsDefaultsForBadValuesSortsPagesAsNumbersAndDropsHalfSlots(@TempDir Path dir) throws Exception {
        String item = Base64.getEncoder().encodeToString(new ItemStack(Material.APPLE).serializeAsBytes());
        // Holds a background that is not a valid pane, a lower-case mode, numeric page keys out of
        // order, a non-numeric key, and a slot without a recipe.
        Files.writeString(dir.resolve("gui.yml"), """
                settings: {background: NOT_A_PANE, default-mode: automatic}
                pages:
                  '10': {name: Ten}
                  x: {name: Skipped}
                  '2':
                    slots:
                      '4': {item: %s, recipe: 'a:b'}
                      '5': {item: %s}
                """.formatted(item, item));
        // The legacy path does not exist here, so no migration happens.
        GuiConfig cfg = new GuiConfig(dir.resolve("gui.yml"), dir.resolve("slots.yml"));
        assertEquals(Material.GRAY_STAINED_GLASS_PANE, cfg.background());
        assertEquals(GuiConfig.Mode.AUTOMATIC, cfg.defaultMode());
        // Keys sort as numbers, so 2 comes before 10. Page key 2 has no name and gets "Page 3"
        // from its key, not from its new position 0, and key x is dropped.
        assertEquals(List.of(2, "Page 3", "Ten"), List.of(cfg.pageCount(), cfg.page(0).name, cfg.page(1).name));
        // Slot 5 has no recipe key, so it is dropped.
        assertEquals(Set.of(4), cfg.page(0).slots.keySet());
    }

    @Test
    void pagesCountThirtySixAPageAndRepackClosesGaps() {
        assertEquals(List.of(0, 1), Pages.repack(new boolean[] {true, false, true}));
        // 0 recipes give 0 content pages but 1 page shown, 36 give 1 and 1, and 37 give 2 and 2.
        assertEquals(List.of(0, 1, 1, 1, 2, 2), List.of(Pages.contentPages(0), Pages.displayPages(0),
                Pages.contentPages(36), Pages.displayPages(36), Pages.contentPages(37), Pages.displayPages(37)));
    }

    @Test
    void searchMatchesNoBlankQueryAndIgnoresCaseAndSpaces() {
        // A blank query matches nothing; other queries are trimmed and compared without regard to
        // case.
        assertFalse(Search.matches("  ", "magic sword"));
        assertTrue(Search.matches(" SWORD ", "Magic Sword"));
        assertTrue(Search.isCancel(" Cancel "));
        // Cancel must be the whole word, although case and surrounding spaces are ignored.
        assertFalse(Search.isCancel("cancelled"));
    }
}
