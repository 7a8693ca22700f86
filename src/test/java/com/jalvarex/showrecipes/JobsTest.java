package com.jalvarex.showrecipes;

import static org.bukkit.Material.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.IntStream;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.FurnaceRecipe;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;
import org.bukkit.inventory.RecipeChoice;
import org.bukkit.inventory.ShapelessRecipe;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/** Each job of the plug-in, driven as a player does through the stand-in server's own loader. */
class JobsTest {
    /**
     * Kept across restart calls within one test, so files the plug-in writes here are what the
     * next server loads; editsSurviveARestart and the legacy-migration test depend on this.
     */
    @TempDir Path dir;
    final List<String> out = new ArrayList<>();
    StandInServer server;
    ShowRecipesPlugin plugin;

    /**
     * Every test therefore starts with a newly loaded plug-in and only the sample recipes.
     */
    @BeforeEach
    void start() throws Exception { restart(); }

    /** A new server on the same folder, with the sample recipes and these. */
    void restart(Recipe... extra) throws Exception {
        // Replaces the previous server and plug-in, so a config object fetched before a restart
        // must be fetched again, as editsSurviveARestart does.
        server = new StandInServer(dir, out::add);
        server.registerRecipes(Path.of("stubs/recipes.yml"));
        // Extras are added after the sample file, so they come after the three sample recipes in
        // registration order; in the automatic listing, Magic Sword is first and Extra 33 is at
        // slot 44.
        for (Recipe recipe : extra) Bukkit.addRecipe(recipe);
        plugin = (ShowRecipesPlugin) server.load();
    }

    /**
     * Makes count shapeless apple recipes keyed test:extra1 to test:extraN. With 40 of them plus
     * the three samples there are 43 custom recipes, which is one more page than 36 can hold.
     */
    static Recipe[] extras(int count) {
        return IntStream.rangeClosed(1, count).mapToObj(i -> new ShapelessRecipe(new NamespacedKey("test", "extra" + i),
                ShowRecipesPlugin.named(APPLE, "Extra " + i, NamedTextColor.WHITE))
                .addIngredient(new RecipeChoice.MaterialChoice(APPLE))).toArray(Recipe[]::new);
    }

    void player(String command) { server.command(server.player, command); }

    void admin() { server.player.setOp(true); player("recipegui"); }

    /**
     * Plain clicks in order, each landing on whatever window the previous click left open.
     */
    void click(int... slots) { for (int slot : slots) server.click(slot, false); }

    /**
     * The plug-in's answer to chat only shows after a scheduler tick, as the search test checks
     * with ticks(1) after server.chat.
     */
    void chat(String text) { server.chat(text); ticks(1); }

    /**
     * At the usual 20 ticks a second, the 30-second chat prompt corresponds to 600 ticks, which
     * the search test checks at 599 and 600.
     */
    void ticks(int count) { for (int i = 0; i < count; i++) Bukkit.getScheduler().tick(); }

    Inventory open() { return server.player.getOpenInventory(); }

    String title() { return PlainTextComponentSerializer.plainText().serialize(open().title()); }

    /**
     * An empty slot gives a null item, so this throws NullPointerException there.
     */
    Material type(int slot) { return open().getItem(slot).getType(); }

    List<Material> types(int... slots) { return Arrays.stream(slots).mapToObj(this::type).toList(); }

    String name(int slot) {
        return PlainTextComponentSerializer.plainText().serialize(open().getItem(slot).getItemMeta().displayName());
    }

    @Test
    void enableRegistersCommandsListenersAndNonMinecraftRecipes() {
        assertEquals(List.of("example:magic_sword", "example:golden_feast", "example:iron_nugget_smelt"),
                plugin.customs().stream().map(ShowRecipesPlugin.CustomRecipe::key).toList());
        assertTrue(out.contains("[ShowRecipes] ShowRecipes enabled - 3 custom recipe(s) found"));
        player("recipe");
        // The featured title reads "<title> - <page name> <page>/<page count>".
        assertEquals("Custom Recipes - Page 1 1/1", title());
        assertTrue(server.click(20, false).isCancelled());
    }

    @Test
    void featuredShowsPagePreviewsTitleArrowsAndOwnBackground() {
        GuiConfig cfg = plugin.config();
        // Content index 5 of page 0 shows at slot 14, so content slots start at 9.
        cfg.setSlot(0, 5, plugin.customs().get(0).result(), "example:magic_sword");
        cfg.addPage();
        cfg.renamePage(1, "Tools");
        cfg.setPageBackground(1, RED_STAINED_GLASS_PANE);
        player("recipe");
        assertEquals("Custom Recipes - Page 1 1/2", title());
        // Slot 45 is background on the first page, where there is no previous page; slot 53 holds
        // the next arrow.
        assertEquals(List.of(DIAMOND_SWORD, GRAY_STAINED_GLASS_PANE, GRAY_STAINED_GLASS_PANE, ARROW), types(14, 9, 45, 53));
        click(53);
        // A renamed page shows its name in the title instead of "Page 2".
        assertEquals("Custom Recipes - Tools 2/2", title());
        // The last page has the previous arrow at 45 and no next arrow at 53, and the whole page
        // uses its own red background.
        assertEquals(List.of(RED_STAINED_GLASS_PANE, ARROW, RED_STAINED_GLASS_PANE), types(14, 45, 53));
    }

    @Test
    void automaticListsEveryCustomRecipeAndTheStarSwitchesModes() throws Exception {
        restart(extras(40));
        player("recipe");
        // With the selector off, slot 8 is plain background, so clicking it leaves the featured
        // view open.
        click(8);
        assertEquals(GRAY_STAINED_GLASS_PANE, type(8));
        assertEquals("Custom Recipes - Page 1 1/1", title());
        plugin.config().modeSelector(true);
        // The star only appears after the window is reopened with the selector on.
        player("recipe");
        click(8);
        assertEquals("Custom Recipes (automatic) 1/2", title());
        // Page 1 fills slots 9 to 44 with 36 recipes: the three samples, then Extra 1 to Extra 33.
        assertEquals(List.of("Magic Sword", "Extra 33"), List.of(name(9), name(44)));
        click(53);
        // The remaining seven, Extra 34 to Extra 40, take slots 9 to 15, and slot 16 falls back to
        // background.
        assertEquals(List.of("Extra 34", "Extra 40"), List.of(name(9), name(15)));
        assertEquals(GRAY_STAINED_GLASS_PANE, type(16));
        click(8);
        assertEquals("Custom Recipes - Page 1 1/1", title());
        // With automatic as the default mode, /recipe opens the automatic list without the star
        // being clicked.
        plugin.config().defaultMode(GuiConfig.Mode.AUTOMATIC);
        player("recipe");
        assertEquals("Custom Recipes (automatic) 1/2", title());
    }

    @Test
    void searchFiltersByNameClearsCancelsAndTimesOut() {
        player("recipe");
        click(0);
        assertTrue(out.contains("Search recipes by name - type it in chat (30s, 'cancel' to abort)."));
        // The chat line is cancelled while a prompt waits for it; after the timeout it no longer
        // is.
        assertTrue(server.chat("SWORD").isCancelled());
        ticks(1);
        assertEquals("Search: SWORD 1/1", title());
        assertEquals(List.of(DIAMOND_SWORD, GRAY_STAINED_GLASS_PANE), types(9, 10));
        // A shift-click on the search button clears the search instead of starting a new prompt.
        server.click(0, true);
        assertTrue(out.contains("Search cleared."));
        assertEquals("Custom Recipes - Page 1 1/1", title());
        // Both "cancel" and an empty line abort the prompt, and each time a new window is opened
        // on the featured page.
        for (String cancel : List.of("cancel", "")) {
            click(0);
            Inventory before = open();
            chat(cancel);
            assertEquals("Cancelled.", out.get(out.size() - 2));
            assertNotSame(before, open());
            assertEquals("Custom Recipes - Page 1 1/1", title());
        }
        click(0);
        // One tick short of the 600-tick timeout.
        ticks(599);
        assertFalse(out.contains("Timed out."));
        ticks(1);
        assertTrue(out.contains("Timed out."));
        assertFalse(server.chat("sword").isCancelled());
    }

    @Test
    void recipeViewDrawsEachTypeAndBackReturnsWhereItCameFrom() {
        GuiConfig cfg = plugin.config();
        // Page 0 slots 9, 10 and 11 get the three sample recipes; slot 12 gets a book pointing to
        // a key no recipe has.
        for (int i = 0; i < 3; i++) cfg.setSlot(0, i, plugin.customs().get(i).result(), plugin.customs().get(i).key());
        cfg.setSlot(0, 3, new ItemStack(BOOK), "gone:recipe");
        Material pane = GRAY_STAINED_GLASS_PANE;
        // The 3x3 crafting grid starts at slots 10, 19 and 28; the result is drawn at slot 34.
        int[] grid = {10, 11, 12, 19, 20, 21, 28, 29, 30};
        player("recipe");
        click(9);
        assertEquals("Recipe", title());
        // Empty cells of the shaped recipe are drawn as background panes.
        assertEquals(List.of(pane, DIAMOND, pane, pane, DIAMOND, pane, pane, STICK, pane), types(grid));
        assertEquals(List.of("Blessed Stick", "Magic Sword"), List.of(name(29), name(34)));
        // Slot 49 is back, which returns to the featured page before the next recipe is opened.
        click(49, 10);
        // Shapeless ingredients fill the grid in order from its first cell; the result keeps its
        // amount of 2.
        assertEquals(List.of(APPLE, GOLD_INGOT, GOLD_INGOT, pane, pane, pane, pane, pane, pane, GOLDEN_APPLE), types(10, 11, 12, 19, 20, 21, 28, 29, 30, 34));
        assertEquals(2, open().getItem(34).getAmount());
        click(49, 11);
        // A furnace recipe is drawn as input at 19, a furnace at 22 and output at 25.
        assertEquals(List.of(RAW_IRON, FURNACE, IRON_INGOT), types(19, 22, 25));
        click(49, 12);
        // For a key no recipe has, slot 22 says so, and slot 34 shows the slot's stored preview.
        assertEquals("Recipe unavailable", name(22));
        assertEquals(BOOK, type(34));
        click(49);
        assertEquals("Custom Recipes - Page 1 1/1", title());
        admin();
        // When the recipe was opened from the editor's content window, back leads there rather
        // than to the featured page.
        click(14, 9, 49);
        assertEquals("Editor - Content", title());
    }

    @Test
    void recipeGuiIsRefusedWithoutAdminAndFromTheConsole() {
        player("recipegui");
        assertTrue(out.contains("No permission."));
        // A refused player gets no window at all.
        assertNull(open());
        server.command(server.console, "recipegui");
        assertTrue(out.contains("[console] Only in-game."));
        admin();
        assertEquals("Recipe GUI editor", title());
    }

    @Test
    void editorAddsRenamesAndDeletesPagesButKeepsTheLast() {
        admin();
        // Slot 10 opens the page list and 48 adds a page.
        click(10, 48);
        assertTrue(out.contains("Page 2 created."));
        click(10);
        chat("Ores");
        assertEquals("Ores", plugin.config().page(1).name);
        assertEquals("Editor - Page 2", title());
        // The first click on 16 only arms the delete, shown by a red pane; the second click
        // deletes.
        click(16);
        assertEquals(RED_STAINED_GLASS_PANE, type(16));
        click(16);
        assertTrue(out.contains("Page 2 deleted."));
        assertEquals("Editor - Pages (1)", title());
        // Opens page 1 and tries the same two-click delete on the only page, which is refused.
        click(9, 16, 16);
        assertTrue(out.contains("At least one page must remain."));
        assertEquals(1, plugin.config().pageCount());
    }

    @Test
    void colourPickerSetsGlobalAndPageBackgroundsAndGoesBack() {
        admin();
        // Slot 12 opens appearance and 11 opens the global background picker; picking returns to
        // appearance.
        click(12, 11);
        assertEquals("Pick a background color", title());
        click(24);
        assertEquals(RED_STAINED_GLASS_PANE, plugin.config().background());
        assertEquals("Editor - Appearance", title());
        // Slot 26 in the picker is the "none" choice: for the global background it sets a plain
        // GLASS_PANE, while for a page (225) it clears the page's background to null.
        click(11, 26);
        assertEquals(GLASS_PANE, plugin.config().background());
        // Back to the editor, then pages, page 1, its background button, and white.
        click(22, 10, 9, 12, 10);
        assertEquals(WHITE_STAINED_GLASS_PANE, plugin.config().page(0).background);
        assertEquals("Editor - Page 1", title());
        click(12, 26);
        assertNull(plugin.config().page(0).background);
        assertEquals("Editor - Page 1", title());
    }

    @Test
    void titleSetByChatIsUsedByRecipe() {
        admin();
        click(12, 13);
        chat("Crafting Book");
        assertTrue(out.contains("Title set to 'Crafting Book'."));
        player("recipe");
        assertEquals("Crafting Book - Page 1 1/1", title());
    }

    @Test
    void contentAssignsThroughThePagedPickerClearsPreviewsPagesAndRescans() throws Exception {
        restart(extras(40));
        plugin.config().addPage();
        admin();
        click(14, 9);
        // 43 recipes take two picker pages of 36.
        assertEquals("Pick a custom recipe 1/2", title());
        // Next page, then its first entry: Extra 34, reported as page 1 slot 1, both counted from
        // 1.
        click(53, 9);
        assertTrue(out.contains("Assigned Extra 34 to page 1 slot 1."));
        assertEquals("Extra 34", name(9));
        // A shift-click on a content slot removes its assignment.
        server.click(9, true);
        assertTrue(plugin.config().page(0).slots.isEmpty());
        click(10, 9, 10);
        assertEquals("Recipe", title());
        click(49, 53);
        // Slot 4 names the content page being edited as "Page N: name".
        assertEquals("Page 2: Page 2", name(4));
        click(45);
        assertEquals("Page 1: Page 1", name(4));
        // Added after the scan at load time, so it is only counted once slot 8 rescans: 43 + 1 =
        // 44.
        Bukkit.addRecipe(new FurnaceRecipe(new NamespacedKey("test", "late"), new ItemStack(COAL),
                new RecipeChoice.MaterialChoice(STICK)));
        click(8);
        assertTrue(out.contains("Rescanned - 44 custom recipe(s) found."));
    }

    @Test
    void settingsToggleTheSelectorAndSwitchTheDefaultMode() {
        admin();
        click(16, 11);
        assertTrue(plugin.config().modeSelector());
        assertEquals("Selector: ON", name(11));
        // Each click on 13 flips the default mode between automatic and featured.
        click(13);
        assertEquals(GuiConfig.Mode.AUTOMATIC, plugin.config().defaultMode());
        click(13);
        assertEquals(GuiConfig.Mode.FEATURED, plugin.config().defaultMode());
    }

    @Test
    void editsSurviveARestart() throws Exception {
        GuiConfig cfg = plugin.config();
        cfg.addPage();
        cfg.renamePage(1, "Ores");
        cfg.setPageBackground(1, BLUE_STAINED_GLASS_PANE);
        cfg.background(RED_STAINED_GLASS_PANE);
        cfg.title("Book");
        cfg.modeSelector(true);
        cfg.defaultMode(GuiConfig.Mode.AUTOMATIC);
        // Page index 1, slot 7, with a gold name and one lore line.
        cfg.setSlot(1, 7, ShowRecipesPlugin.named(DIAMOND_SWORD, "Blade", NamedTextColor.GOLD, "sharp"), "example:magic_sword");
        restart();
        cfg = plugin.config();
        // Every setting made above is read back from the files in dir by the new server.
        assertEquals(List.of(2, "Page 1", "Ores", BLUE_STAINED_GLASS_PANE, RED_STAINED_GLASS_PANE, "Book", true, GuiConfig.Mode.AUTOMATIC),
                List.of(cfg.pageCount(), cfg.page(0).name, cfg.page(1).name, cfg.page(1).background, cfg.background(),
                        cfg.title(), cfg.modeSelector(), cfg.defaultMode()));
        GuiConfig.Entry entry = cfg.page(1).slots.get(7);
        assertEquals("example:magic_sword", entry.recipeKey());
        assertEquals(Component.text("Blade", NamedTextColor.GOLD), entry.preview().getItemMeta().displayName());
        // The lore line named(...) gave comes back gray, as it was saved.
        assertEquals(List.of(Component.text("sharp", NamedTextColor.GRAY)), entry.preview().getItemMeta().lore());
    }

    @Test
    void legacySlotsMigrateIntoPackedPagesOfThirtySix() throws Exception {
        Path data = dir.resolve("plugins/ShowRecipes");
        RecipeStore legacy = new RecipeStore(data.resolve("slots.yml"));
        // Forty legacy entries at the odd slots 1 to 79, keys k0 to k39.
        for (int i = 0; i < 40; i++) legacy.set(2 * i + 1, new ItemStack(APPLE), "example:k" + i);
        restart();
        GuiConfig cfg = plugin.config();
        // Migration packs them in order without gaps: 36 on page 0, then 4 on page 1, so k39 lands
        // at page 1 index 3.
        assertEquals(List.of(2, 36, 4), List.of(cfg.pageCount(), cfg.page(0).slots.size(), cfg.page(1).slots.size()));
        assertEquals("example:k0", cfg.page(0).slots.get(0).recipeKey());
        assertEquals("example:k39", cfg.page(1).slots.get(3).recipeKey());
        // The legacy file is renamed, not left in place.
        assertTrue(Files.exists(data.resolve("slots.yml.migrated")));
        assertFalse(Files.exists(data.resolve("slots.yml")));
        assertTrue(out.contains("[ShowRecipes] Migrated legacy slots.yml into gui.yml"));
    }

    @Test
    void clicksAndDragsInThePluginsWindowsAreCancelled() {
        player("recipe");
        assertTrue(server.click(30, false).isCancelled());
        // Slot -999 lies outside the window, yet the click is still cancelled while the plug-in's
        // window is open.
        assertTrue(server.click(-999, false).isCancelled());
        assertTrue(server.drag().isCancelled());
        // A window that is not the plug-in's, with a null holder, keeps its clicks and drags.
        server.player.openInventory(Bukkit.createInventory(null, 9, Component.text("Chest")));
        assertFalse(server.click(0, false).isCancelled());
        assertFalse(server.drag().isCancelled());
    }

    @Test
    void aFirstPromptsTimeoutLeavesASecondPromptOpen() {
        player("recipe");
        click(0);
        ticks(300);
        // The second prompt starts at tick 300; after 600 ticks in total the first one's timer has
        // run out, but it must not close the second.
        click(0);
        ticks(300);
        assertFalse(out.contains("Timed out."));
        assertTrue(server.chat("apple").isCancelled());
    }
}
