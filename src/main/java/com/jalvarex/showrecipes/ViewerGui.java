/*
 * Builds and drives a 54-slot chest browser over recipes: stateOf turns the player's session into
 * a page index, page count, background and grid row, open draws that state into slots, and
 * handleClick changes the session and reopens. An active search query overrides the mode;
 * otherwise Automatic lists plugin.customs() and Featured shows the configured pages. Each of
 * these three contexts keeps its own page counter in the session, so switching mode or clearing a
 * search returns to where that context was left. stateOf clamps the counters back into range each
 * time it runs.
 */
package com.jalvarex.showrecipes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;

/** The 6-row chest browser, both modes + search: tools row on top, 36 item previews below, navigation at the bottom. */
public final class ViewerGui {
    private ViewerGui() {}

    /**
     * Snapshot of one rendered page; row holds one entry per grid slot, with null where the slot
     * stays background.
     */
    private record ViewState(int page, int pages, Material bg, String pageName, List<GuiConfig.Entry> row) {}

    /** Single source for what the grid shows in the current browsing context. */
    static ViewState stateOf(ShowRecipesPlugin plugin, ShowRecipesPlugin.Session s) {
        GuiConfig cfg = plugin.config();
        // Starts as all nulls so unfilled slots on a short last page, or empty configured slots,
        // render as background.
        List<GuiConfig.Entry> row = new ArrayList<>(Collections.nCopies(Pages.SLOTS_PER_PAGE, null));
        if (s.search != null) {
            List<ShowRecipesPlugin.CustomRecipe> results = Search.filter(plugin.customs(), s.search);
            int pages = Pages.displayPages(results.size());
            // Clamping writes back into the session, which keeps handleClick's unbounded
            // increments valid: with 2 pages and searchPage 5, min(max(0,5),1) gives 1.
            s.searchPage = Math.min(Math.max(0, s.searchPage), pages - 1);
            for (int i = 0; i < Pages.SLOTS_PER_PAGE; i++) {
                // Page p starts at result index p*SLOTS_PER_PAGE, so with 36 slots page 1 starts
                // at index 36.
                int idx = s.searchPage * Pages.SLOTS_PER_PAGE + i;
                if (idx < results.size()) {
                    ShowRecipesPlugin.CustomRecipe cr = results.get(idx);
                    // Pairs a clone of the result stack with the recipe key, which handleClick
                    // later passes to RecipeView.
                    row.set(i, new GuiConfig.Entry(cr.result().clone(), cr.key()));
                }
            }
            return new ViewState(s.searchPage, pages, cfg.background(),
                    "Search results (" + results.size() + ")", row);
        }
        if (s.mode == GuiConfig.Mode.AUTOMATIC) {
            List<ShowRecipesPlugin.CustomRecipe> list = plugin.customs();
            int pages = Pages.displayPages(list.size());
            s.autoPage = Math.min(Math.max(0, s.autoPage), pages - 1);
            for (int i = 0; i < Pages.SLOTS_PER_PAGE; i++) {
                int idx = s.autoPage * Pages.SLOTS_PER_PAGE + i;
                if (idx < list.size()) {
                    ShowRecipesPlugin.CustomRecipe cr = list.get(idx);
                    row.set(i, new GuiConfig.Entry(cr.result().clone(), cr.key()));
                }
            }
            return new ViewState(s.autoPage, pages, cfg.background(), "Automatic - all custom recipes", row);
        }
        // Featured mode reads configured pages directly; a page's own background overrides the
        // global one when set.
        int pages = cfg.pageCount();
        s.mainPage = Math.min(Math.max(0, s.mainPage), pages - 1);
        GuiConfig.Page pg = cfg.page(s.mainPage);
        Material bg = pg.background != null ? pg.background : cfg.background();
        for (int i = 0; i < Pages.SLOTS_PER_PAGE; i++) {
            GuiConfig.Entry en = pg.slots.get(i);
            if (en != null) row.set(i, en);
        }
        return new ViewState(s.mainPage, pages, bg, pg.name, row);
    }

    public static void open(ShowRecipesPlugin plugin, Player p) {
        ShowRecipesPlugin.Session s = plugin.session(p);
        GuiConfig cfg = plugin.config();
        ViewState st = stateOf(plugin, s);
        // Title example: query "iron" on the first of 2 pages gives "Search: iron 1/2"; page
        // numbers are shown one-based.
        String base = s.search != null ? "Search: " + s.search
                : cfg.title() + (s.mode == GuiConfig.Mode.AUTOMATIC ? " (automatic)" : " - " + st.pageName());
        Inventory inv = Bukkit.createInventory(new ShowRecipesPlugin.Gui(ShowRecipesPlugin.Gui.Kind.VIEW, st.page()),
                54, Component.text(base + " " + (st.page() + 1) + "/" + st.pages(), NamedTextColor.DARK_PURPLE));
        // Fills all 54 slots first, so each later setItem overwrites a background pane and slots
        // left untouched stay filler.
        for (int i = 0; i < 54; i++) inv.setItem(i, ShowRecipesPlugin.bg(st.bg()));
        // Tools row: spyglass (top-left) for search, page label center, mode toggle (top-right).
        inv.setItem(0, ShowRecipesPlugin.named(Material.SPYGLASS, "\uD83D\uDD0D Search",
                NamedTextColor.AQUA, searchLore(s)));
        inv.setItem(4, ShowRecipesPlugin.named(Material.NAME_TAG, st.pageName(), NamedTextColor.GOLD,
                "Page " + (st.page() + 1) + " of " + st.pages()));
        if (cfg.modeSelector()) {
            // The star shows the current mode and names the one a click switches to.
            GuiConfig.Mode other = s.mode == GuiConfig.Mode.FEATURED ? GuiConfig.Mode.AUTOMATIC : GuiConfig.Mode.FEATURED;
            inv.setItem(8, ShowRecipesPlugin.named(Material.NETHER_STAR, "\u21c4 Mode: " + prettyMode(s.mode),
                    NamedTextColor.LIGHT_PURPLE, "Click: switch to " + prettyMode(other)));
        }
        for (int i = 0; i < Pages.SLOTS_PER_PAGE; i++) {
            GuiConfig.Entry en = st.row().get(i);
            // Grid index i maps to chest slot 9+i, the inverse of handleClick's slot-9 lookup.
            if (en != null) inv.setItem(9 + i, en.preview());
        }
        // Arrows appear only when a page exists in that direction, but clicks on slots 45 and 53
        // are handled even without them.
        if (st.page() > 0) inv.setItem(45, ShowRecipesPlugin.arrow("Previous page"));
        if (st.page() < st.pages() - 1) inv.setItem(53, ShowRecipesPlugin.arrow("Next page"));
        List<String> lore = new ArrayList<>();
        lore.add("Click an item to view its recipe");
        lore.add(s.search != null ? "Shift-click the spyglass to clear search" : "Click the spyglass to search by name");
        if (cfg.modeSelector()) lore.add("Click the star to switch Featured/Automatic");
        inv.setItem(49, ShowRecipesPlugin.named(Material.BOOK, "Help", NamedTextColor.GOLD, lore.toArray(new String[0])));
        p.openInventory(inv);
    }

    /** Spyglass lore: idle prompt vs. the active-query indicator with a clear hint. */
    private static String[] searchLore(ShowRecipesPlugin.Session s) {
        return s.search != null
                ? new String[] { "Searching for: " + s.search, "Click: new search", "Shift-click: clear" }
                : new String[] { "Click: search by item name" };
    }

    private static String prettyMode(GuiConfig.Mode mode) {
        return mode == GuiConfig.Mode.FEATURED ? "Featured" : "Automatic";
    }

    /**
     * Dispatches on the raw slot index; slots 4 and 49 and the background panes outside 9–44 match
     * no branch, so clicks there do nothing.
     */
    static void handleClick(ShowRecipesPlugin plugin, Player p, ShowRecipesPlugin.Session s, InventoryClickEvent e) {
        int slot = e.getSlot();
        if (slot == 0) {                                 // search: plain click prompts, shift-click clears
            // Shift-click clears the query and reopens; the message is sent only if a query was
            // active.
            if (e.isShiftClick()) {
                if (s.search != null) p.sendMessage(Component.text("Search cleared.", NamedTextColor.YELLOW));
                s.search = null;
                open(plugin, p);
            } else {
                // A plain click starts a SEARCH prompt rather than reopening the GUI.
                plugin.startPrompt(p, ShowRecipesPlugin.Prompt.Type.SEARCH, 0, "Search recipes by name");
            }
            return;
        }
        // When the selector is disabled, slot 8 matches no branch and the click does nothing.
        if (slot == 8 && plugin.config().modeSelector()) { // toggle mode
            // Page counters are not reset, so each mode resumes its own page.
            s.mode = s.mode == GuiConfig.Mode.FEATURED ? GuiConfig.Mode.AUTOMATIC : GuiConfig.Mode.FEATURED;
            p.sendMessage(Component.text("Mode: " + prettyMode(s.mode), NamedTextColor.LIGHT_PURPLE));
            open(plugin, p);
            return;
        }
        if (slot == 45 || slot == 53) {                  // page in the active context
            int delta = slot == 53 ? 1 : -1;
            // Only the lower bound is enforced here; stateOf applies the upper bound during the
            // reopen, so Next on the last page leaves the page unchanged.
            if (s.search != null) s.searchPage = Math.max(0, s.searchPage + delta);
            else if (s.mode == GuiConfig.Mode.AUTOMATIC) s.autoPage = Math.max(0, s.autoPage + delta);
            else s.mainPage = Math.max(0, s.mainPage + delta);
            open(plugin, p);
            return;
        }
        if (slot >= 9 && slot <= 44) {                   // lookup the clicked preview
            // Recomputes the state instead of reading the clicked item, so the entry comes from
            // the same session context that open rendered from.
            GuiConfig.Entry en = stateOf(plugin, s).row().get(slot - 9);
            if (en != null) RecipeView.open(plugin, p, en.recipeKey(), en);
        }
    }
}
