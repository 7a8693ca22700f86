/*
 * Builds the editor's chest menus (root, pages, page actions, appearance, content, settings and
 * the custom-recipe picker) and handles their clicks. Each open method fills the inventory with
 * background panes and places its buttons. It also tags the inventory with a Gui holder carrying a
 * kind and a page number. handleClick switches on that kind, changes the config or opens another
 * menu, so button slots in an open method and in its handler must stay in step. Per-player state
 * sits in the session: editPage picks the page that content edits target, targetSlot and
 * pickerPage carry a chosen slot from content into the picker, and confirmDelete arms the
 * two-click page delete.
 */
package com.jalvarex.showrecipes;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Interactive editor GUIs. Every content/page action targets the page the
 * player is currently editing ({@link ShowRecipesPlugin.Session#editPage}).
 *
 * <ul>
 *   <li>Root menu: Pages / Appearance / Content / Settings.</li>
 *   <li>Pages: list of pages - click one to open its page actions (rename, recolor, edit content, delete).</li>
 *   <li>Content: page-indicator + prev/next to flip pages, rescan, and click a slot to assign.</li>
 *   <li>Settings: toggle the mode selector; set the default view mode.</li>
 * </ul>
 */
public final class EditorGui {
    private EditorGui() {}

    // ---- Root ----

    public static void openMenu(ShowRecipesPlugin plugin, Player p) {
        ShowRecipesPlugin.Session s = plugin.session(p);
        // Resetting here disarms a pending delete once the player leaves page actions;
        // openPageActions itself keeps the flag so the second click can see it.
        s.confirmDelete = false;
        GuiConfig cfg = plugin.config();
        Inventory inv = Bukkit.createInventory(new ShowRecipesPlugin.Gui(ShowRecipesPlugin.Gui.Kind.EDIT_MENU, 0), 27,
                Component.text("Recipe GUI editor", NamedTextColor.DARK_PURPLE));
        for (int i = 0; i < 27; i++) inv.setItem(i, ShowRecipesPlugin.bg(cfg.background()));

        inv.setItem(4, ShowRecipesPlugin.named(Material.BOOK, "Editor", NamedTextColor.GOLD));
        inv.setItem(10, ShowRecipesPlugin.named(Material.MAP, "Pages", NamedTextColor.AQUA,
                "New / rename / recolor / delete pages"));
        inv.setItem(12, ShowRecipesPlugin.named(Material.ITEM_FRAME, "Appearance", NamedTextColor.AQUA,
                "Global background color", "GUI title"));
        inv.setItem(14, ShowRecipesPlugin.named(Material.CHEST, "Content", NamedTextColor.AQUA,
                "Assign recipes to page slots", "Currently on page " + (s.editPage + 1)));
        inv.setItem(16, ShowRecipesPlugin.named(Material.REPEATER, "Settings", NamedTextColor.AQUA,
                "Featured/Automatic selector", "Default mode"));
        // Slot 22 is handled in EDIT_MENU by opening ViewerGui.
        inv.setItem(22, ShowRecipesPlugin.arrow("Back to /recipe"));
        p.openInventory(inv);
    }

    // ---- Pages ----

    public static void openPages(ShowRecipesPlugin plugin, Player p) {
        ShowRecipesPlugin.Session s = plugin.session(p);
        s.confirmDelete = false;
        GuiConfig cfg = plugin.config();
        int pages = cfg.pageCount();
        Inventory inv = Bukkit.createInventory(new ShowRecipesPlugin.Gui(ShowRecipesPlugin.Gui.Kind.EDIT_PAGES, 0), 54,
                Component.text("Editor - Pages (" + pages + ")", NamedTextColor.DARK_PURPLE));
        for (int i = 0; i < 54; i++) inv.setItem(i, ShowRecipesPlugin.bg(cfg.background()));

        // Page index i goes to slot 9 + i, so only the first 36 pages (slots 9 to 44) get a button
        // here.
        for (int i = 0; i < 36 && i < pages; i++) {
            GuiConfig.Page pg = cfg.page(i);
            inv.setItem(9 + i, ShowRecipesPlugin.named(Material.MAP, "Page " + (i + 1), NamedTextColor.AQUA,
                    "Name: " + pg.name,
                    "Background: " + (pg.background != null ? pretty(pg.background) : "global"),
                    pg.slots.size() + " assigned recipe(s)",
                    "Click: page actions"));
        }
        // Slot 48 calls addPage and then opens the actions menu of the new page.
        inv.setItem(48, ShowRecipesPlugin.named(Material.LIME_DYE, "New page", NamedTextColor.GREEN,
                "Add another page at the end"));
        inv.setItem(49, ShowRecipesPlugin.arrow("Back"));
        p.openInventory(inv);
    }

    public static void openPageActions(ShowRecipesPlugin plugin, Player p, int page) {
        ShowRecipesPlugin.Session s = plugin.session(p);
        GuiConfig cfg = plugin.config();
        // An out-of-range page opens nothing and returns silently.
        if (page < 0 || page >= cfg.pageCount()) return;
        // The page index is stored in the holder; handleClick passes gui.page to
        // handlePageActions.
        Inventory inv = Bukkit.createInventory(new ShowRecipesPlugin.Gui(ShowRecipesPlugin.Gui.Kind.EDIT_PAGE_ACTIONS, page), 27,
                Component.text("Editor - Page " + (page + 1), NamedTextColor.DARK_PURPLE));
        for (int i = 0; i < 27; i++) inv.setItem(i, ShowRecipesPlugin.bg(cfg.background()));

        GuiConfig.Page pg = cfg.page(page);
        inv.setItem(4, ShowRecipesPlugin.named(Material.NAME_TAG, "Page " + (page + 1), NamedTextColor.GOLD,
                "Name: " + pg.name, pg.slots.size() + " assigned recipe(s)"));
        inv.setItem(10, ShowRecipesPlugin.named(Material.NAME_TAG, "Rename", NamedTextColor.AQUA,
                "Current: " + pg.name));
        // Shows the color actually in effect: the page's own, or the global one when the page has
        // none.
        Material current = pg.background != null ? pg.background : cfg.background();
        inv.setItem(12, ShowRecipesPlugin.named(current, "Background color", NamedTextColor.AQUA,
                "Current: " + pretty(current), "Click: pick a color"));
        inv.setItem(14, ShowRecipesPlugin.named(Material.WRITABLE_BOOK, "Edit content", NamedTextColor.AQUA,
                "Assign recipes to this page's slots"));
        // The button reflects whether the first delete click has already armed the session.
        if (s.confirmDelete) {
            inv.setItem(16, ShowRecipesPlugin.named(Material.RED_STAINED_GLASS_PANE, "Confirm delete!", NamedTextColor.RED,
                    "Click again to DELETE this page"));
        } else {
            inv.setItem(16, ShowRecipesPlugin.named(Material.BARRIER, "Delete page", NamedTextColor.RED,
                    "Click twice to delete"));
        }
        inv.setItem(22, ShowRecipesPlugin.arrow("Back"));
        p.openInventory(inv);
    }

    // ---- Appearance (global) ----

    public static void openAppearance(ShowRecipesPlugin plugin, Player p) {
        ShowRecipesPlugin.Session s = plugin.session(p);
        s.confirmDelete = false;
        GuiConfig cfg = plugin.config();
        Inventory inv = Bukkit.createInventory(new ShowRecipesPlugin.Gui(ShowRecipesPlugin.Gui.Kind.EDIT_APPEARANCE, 0), 27,
                Component.text("Editor - Appearance", NamedTextColor.DARK_PURPLE));
        for (int i = 0; i < 27; i++) inv.setItem(i, ShowRecipesPlugin.bg(cfg.background()));

        inv.setItem(4, ShowRecipesPlugin.named(Material.ITEM_FRAME, "Appearance", NamedTextColor.GOLD));
        inv.setItem(11, ShowRecipesPlugin.named(cfg.background(), "Global background", NamedTextColor.AQUA,
                "Current: " + pretty(cfg.background()), "Click: pick a color"));
        inv.setItem(13, ShowRecipesPlugin.named(Material.NAME_TAG, "Title", NamedTextColor.AQUA,
                "Current: " + cfg.title(), "Click: change"));
        inv.setItem(22, ShowRecipesPlugin.arrow("Back"));
        p.openInventory(inv);
    }

    // ---- Content (slot assignment) ----

    public static void openContent(ShowRecipesPlugin plugin, Player p) {
        ShowRecipesPlugin.Session s = plugin.session(p);
        s.confirmDelete = false;
        GuiConfig cfg = plugin.config();
        // Clamps editPage into 0 to pageCount - 1; for example, editPage 4 after a delete that
        // leaves 4 pages becomes 3.
        s.editPage = Math.min(Math.max(0, s.editPage), cfg.pageCount() - 1);
        GuiConfig.Page pg = cfg.page(s.editPage);

        // The holder records editPage, but handleContent reads the page from the session instead.
        Inventory inv = Bukkit.createInventory(new ShowRecipesPlugin.Gui(ShowRecipesPlugin.Gui.Kind.EDIT_CONTENT, s.editPage), 54,
                Component.text("Editor - Content", NamedTextColor.DARK_PURPLE));
        for (int i = 0; i < 54; i++) inv.setItem(i, ShowRecipesPlugin.bg(cfg.background()));

        // Row 0: page indicator + rescan
        inv.setItem(4, ShowRecipesPlugin.named(Material.NAME_TAG, "Page " + (s.editPage + 1) + ": " + pg.name,
                NamedTextColor.GOLD, "Rename via the Pages menu"));
        // The count shown is the size of the list returned by customs() at open time; slot 8
        // rescans and reopens to refresh it.
        inv.setItem(8, ShowRecipesPlugin.named(Material.EMERALD, "Rescan", NamedTextColor.GREEN,
                "Re-scan the server for custom recipes", "Known: " + plugin.customs().size()));

        // Content rows 1-4: slots for the current page
        for (int i = 0; i < Pages.SLOTS_PER_PAGE; i++) {
            GuiConfig.Entry en = pg.slots.get(i);
            // An unassigned slot keeps its background pane, which handleContent treats as empty
            // and answers with the picker.
            if (en != null) {
                inv.setItem(9 + i, en.preview());
            }
        }
        // Row 5: prev/next page nav + back
        if (s.editPage > 0) inv.setItem(45, ShowRecipesPlugin.arrow("Previous page"));
        inv.setItem(49, ShowRecipesPlugin.arrow("Back"));
        if (s.editPage < cfg.pageCount() - 1) inv.setItem(53, ShowRecipesPlugin.arrow("Next page"));
        p.openInventory(inv);
    }

    // ---- Settings ----

    public static void openSettings(ShowRecipesPlugin plugin, Player p) {
        ShowRecipesPlugin.Session s = plugin.session(p);
        s.confirmDelete = false;
        GuiConfig cfg = plugin.config();
        Inventory inv = Bukkit.createInventory(new ShowRecipesPlugin.Gui(ShowRecipesPlugin.Gui.Kind.EDIT_SETTINGS, 0), 27,
                Component.text("Editor - Settings", NamedTextColor.DARK_PURPLE));
        for (int i = 0; i < 27; i++) inv.setItem(i, ShowRecipesPlugin.bg(cfg.background()));

        inv.setItem(4, ShowRecipesPlugin.named(Material.REPEATER, "Settings", NamedTextColor.GOLD));

        // Mode selector toggle
        inv.setItem(11, cfg.modeSelector()
                ? ShowRecipesPlugin.named(Material.LIME_DYE, "Selector: ON", NamedTextColor.GREEN,
                "Featured/Automatic toggle is visible in /recipe", "Click: turn OFF")
                : ShowRecipesPlugin.named(Material.GRAY_DYE, "Selector: OFF", NamedTextColor.GRAY,
                "Featured/Automatic toggle is hidden in /recipe", "Click: turn ON"));
        // Default mode
        inv.setItem(13, ShowRecipesPlugin.named(Material.NETHER_STAR,
                "Default mode: " + prettyMode(cfg.defaultMode()), NamedTextColor.AQUA,
                "What /recipe opens as", "Click: switch"));
        inv.setItem(22, ShowRecipesPlugin.arrow("Back"));
        p.openInventory(inv);
    }

    // ---- Picker ----

    /** Opens the picker; {@code s.pickerPage} / {@code s.targetSlot} already set by the caller. */
    public static void openPicker(ShowRecipesPlugin plugin, Player p) {
        ShowRecipesPlugin.Session s = plugin.session(p);
        GuiConfig cfg = plugin.config();
        List<ShowRecipesPlugin.CustomRecipe> customs = plugin.customs();
        // Ceiling division minus one, floored at 0; e.g. 40 recipes at 36 per page give (40 + 35)
        // / 36 - 1 = 1, and an empty list gives 0.
        int maxPage = Math.max(0, (customs.size() + Pages.SLOTS_PER_PAGE - 1) / Pages.SLOTS_PER_PAGE - 1);
        // The handler can leave pickerPage at -1 after an assignment or step it past the end, so
        // both bounds are enforced here.
        if (s.pickerPage < 0) s.pickerPage = 0;
        s.pickerPage = Math.min(s.pickerPage, maxPage);
        Inventory inv = Bukkit.createInventory(new ShowRecipesPlugin.Gui(ShowRecipesPlugin.Gui.Kind.PICKER, s.pickerPage), 54,
                Component.text("Pick a custom recipe " + (s.pickerPage + 1) + "/" + (maxPage + 1), NamedTextColor.DARK_AQUA));
        for (int i = 0; i < 54; i++) inv.setItem(i, ShowRecipesPlugin.bg(cfg.background()));
        for (int i = 0; i < Pages.SLOTS_PER_PAGE; i++) {
            // Picker slot i on page n shows recipe n * SLOTS_PER_PAGE + i; handlePickerClick uses
            // the same formula.
            int idx = s.pickerPage * Pages.SLOTS_PER_PAGE + i;
            if (idx < customs.size()) {
                ShowRecipesPlugin.CustomRecipe cr = customs.get(idx);
                // The result stack is cloned so replacing its lore leaves the recipe's own result
                // untouched.
                ItemStack item = cr.result().clone();
                ItemMeta meta = item.getItemMeta();
                List<Component> lore = new ArrayList<>();
                lore.add(Component.text(cr.key(), NamedTextColor.DARK_GRAY));
                lore.add(Component.text(Search.itemName(cr.result()), NamedTextColor.GRAY));
                // Any lore the result already had is replaced by the recipe key and item name.
                meta.lore(lore);
                item.setItemMeta(meta);
                inv.setItem(9 + i, item);
            }
        }
        if (s.pickerPage > 0) inv.setItem(45, ShowRecipesPlugin.arrow("Previous page"));
        inv.setItem(49, ShowRecipesPlugin.arrow("Back"));
        if (s.pickerPage < maxPage) inv.setItem(53, ShowRecipesPlugin.arrow("Next page"));
        p.openInventory(inv);
    }

    // ---- Click dispatch ----

    static void handleClick(ShowRecipesPlugin plugin, Player p, ShowRecipesPlugin.Session s,
                            ShowRecipesPlugin.Gui gui, InventoryClickEvent e) {
        int slot = e.getSlot();
        // The holder's kind decides which menu the click belongs to; kinds not listed here are
        // ignored.
        switch (gui.kind) {
            case EDIT_MENU -> {
                if (slot == 10) openPages(plugin, p);
                else if (slot == 12) openAppearance(plugin, p);
                else if (slot == 14) openContent(plugin, p);
                else if (slot == 16) openSettings(plugin, p);
                else if (slot == 22) ViewerGui.open(plugin, p); // back to /recipe
            }
            case EDIT_PAGES -> {
                if (slot == 48) {
                    // addPage returns the new page's zero-based index, used both for the message
                    // and for opening its actions.
                    int n = plugin.config().addPage();
                    p.sendMessage(Component.text("Page " + (n + 1) + " created.", NamedTextColor.GREEN));
                    openPageActions(plugin, p, n);
                } else if (slot == 49) {
                    openMenu(plugin, p);
                } else if (slot >= 9 && slot <= 44) {
                    int idx = slot - 9;
                    // Slots past the last page show only background, so the index is checked
                    // against pageCount.
                    if (idx < plugin.config().pageCount()) openPageActions(plugin, p, idx);
                }
            }
            // Uses the page stored in the holder, not session.editPage.
            case EDIT_PAGE_ACTIONS -> handlePageActions(plugin, p, s, gui.page, slot);
            case EDIT_APPEARANCE -> {
                if (slot == 11) Colors.open(plugin, p, "global");
                else if (slot == 13) plugin.startPrompt(p, ShowRecipesPlugin.Prompt.Type.TITLE, 0, "New GUI title");
                else if (slot == 22) openMenu(plugin, p);
            }
            case EDIT_CONTENT -> handleContent(plugin, p, s, e, slot);
            case EDIT_SETTINGS -> {
                GuiConfig cfg = plugin.config();
                // Settings changes reopen the menu so the buttons show the new values.
                if (slot == 11) { cfg.modeSelector(!cfg.modeSelector()); openSettings(plugin, p); }
                else if (slot == 13) {
                    // Flips between the two modes: FEATURED goes to AUTOMATIC and anything else
                    // goes to FEATURED.
                    cfg.defaultMode(cfg.defaultMode() == GuiConfig.Mode.FEATURED ? GuiConfig.Mode.AUTOMATIC : GuiConfig.Mode.FEATURED);
                    openSettings(plugin, p);
                }
                else if (slot == 22) openMenu(plugin, p);
            }
            default -> {}
        }
    }

    private static void handlePageActions(ShowRecipesPlugin plugin, Player p, ShowRecipesPlugin.Session s, int page, int slot) {
        if (slot == 10) {
            plugin.startPrompt(p, ShowRecipesPlugin.Prompt.Type.PAGE_NAME, page, "New name for page " + (page + 1));
        } else if (slot == 12) {
            Colors.open(plugin, p, "page:" + page);
        } else if (slot == 14) {
            // Content edits act on session.editPage, so it is set to this page before the content
            // menu opens.
            s.editPage = page;
            openContent(plugin, p);
        } else if (slot == 16) {
            // The first click only arms the delete and redraws the button as "Confirm delete!";
            // the second click deletes.
            if (!s.confirmDelete) {
                s.confirmDelete = true;
                p.sendMessage(Component.text("Click 'Confirm delete!' again to delete page " + (page + 1) + ".", NamedTextColor.YELLOW));
                openPageActions(plugin, p, page);
            } else {
                // The flag is cleared before the delete is attempted, so a refused delete needs
                // two new clicks to try again.
                s.confirmDelete = false;
                // deletePage returns false when it keeps the page; the message tells the player at
                // least one page must remain.
                if (plugin.config().deletePage(page)) {
                    p.sendMessage(Component.text("Page " + (page + 1) + " deleted.", NamedTextColor.GREEN));
                    openPages(plugin, p);
                } else {
                    p.sendMessage(Component.text("At least one page must remain.", NamedTextColor.RED));
                    openPageActions(plugin, p, page);
                }
            }
        } else if (slot == 22) {
            openPages(plugin, p);
        }
    }

    private static void handleContent(ShowRecipesPlugin plugin, Player p, ShowRecipesPlugin.Session s,
                                      InventoryClickEvent e, int slot) {
        GuiConfig cfg = plugin.config();
        // Rescan refreshes the known custom recipes and reopens the menu so the count on slot 8
        // updates.
        if (slot == 8) { plugin.rescan(); p.sendMessage(Component.text("Rescanned - " + plugin.customs().size() + " custom recipe(s) found.", NamedTextColor.GREEN)); openContent(plugin, p); return; }
        // Previous and next are clamped, so page 0 stays at 0 and the last page stays last even if
        // no arrow is shown.
        if (slot == 45) { s.editPage = Math.max(0, s.editPage - 1); openContent(plugin, p); return; }
        if (slot == 53) { s.editPage = Math.min(cfg.pageCount() - 1, s.editPage + 1); openContent(plugin, p); return; }
        if (slot == 49) { openMenu(plugin, p); return; }
        // Only rows 1 to 4 (slots 9 to 44) hold page slots; other clicks do nothing.
        if (slot < 9 || slot > 44) return;

        int i = slot - 9;
        GuiConfig.Entry en = cfg.page(s.editPage).slots.get(i);
        // An empty slot starts assignment: the slot index is saved and the picker opens on its
        // first page.
        if (en == null) {
            s.targetSlot = i;
            s.pickerPage = 0;
            openPicker(plugin, p);
        } else if (e.isShiftClick()) {
            cfg.clearSlot(s.editPage, i);
            p.sendMessage(Component.text("Slot cleared.", NamedTextColor.YELLOW));
            openContent(plugin, p);
        } else {
            // The session is marked as coming from the editor before RecipeView opens.
            s.fromEditor = true;
            RecipeView.open(plugin, p, en.recipeKey(), en); // preview
        }
    }

    /** Picker click dispatch (assign a recipe to the targeted slot). */
    static void handlePickerClick(ShowRecipesPlugin plugin, Player p, ShowRecipesPlugin.Session s, InventoryClickEvent e) {
        int slot = e.getSlot();
        // Only the lower bound is enforced here; openPicker clamps pickerPage to its maximum page.
        if (slot == 45 || slot == 53) { s.pickerPage = Math.max(0, s.pickerPage + (slot == 53 ? 1 : -1)); openPicker(plugin, p); return; }
        if (slot == 49) { openContent(plugin, p); return; }
        if (slot < 9 || slot > 44) return;
        // Same mapping as openPicker; e.g. picker page 1, slot 12 at 36 per page gives 36 + 3 =
        // 39.
        int idx = s.pickerPage * Pages.SLOTS_PER_PAGE + (slot - 9);
        List<ShowRecipesPlugin.CustomRecipe> customs = plugin.customs();
        // Clicks on empty picker slots, or when no target slot is set (targetSlot is -1), do
        // nothing.
        if (idx < customs.size() && s.targetSlot >= 0) {
            ShowRecipesPlugin.CustomRecipe cr = customs.get(idx);
            // Stores the recipe's result stack and key in the target slot of the page being
            // edited.
            plugin.config().setSlot(s.editPage, s.targetSlot, cr.result(), cr.key());
            p.sendMessage(Component.text("Assigned " + Search.itemName(cr.result()) + " to page "
                    + (s.editPage + 1) + " slot " + (s.targetSlot + 1) + ".", NamedTextColor.GREEN));
            // Resetting both fields ends the assignment, so a later picker click assigns nothing
            // until content selects a slot again.
            s.pickerPage = -1;
            s.targetSlot = -1;
            openContent(plugin, p);
        }
    }

    private static String prettyMode(GuiConfig.Mode mode) {
        // Any mode other than FEATURED is labeled "Automatic".
        return mode == GuiConfig.Mode.FEATURED ? "Featured" : "Automatic";
    }

    private static String pretty(Material m) {
        // Turns a material name into readable text; e.g. BLACK_STAINED_GLASS_PANE becomes "black
        // stained glass pane".
        return m.name().toLowerCase(Locale.ROOT).replace('_', ' ');
    }
}
