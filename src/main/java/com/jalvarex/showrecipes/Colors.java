/*
 * Shows a 36-slot chest menu of stained-glass panes, a clear pane and a back button, and applies
 * the clicked color to either the global background or one page's background. open stores the
 * target string in the player's session. handleClick later reads that target back to choose
 * between config().background and setPageBackground. back then returns the player to the
 * page-actions menu or the appearance menu, depending on the same target. A target beginning with
 * "page:" is read as a page index after that prefix; anything else counts as global.
 */
package com.jalvarex.showrecipes;

import java.util.Locale;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;

/** Background color picker (stained-glass panes) for a target of "global" or "page:N". */
public final class Colors {
    private Colors() {}

    /**
     * Array order fixes the layout: pane i goes to slot 10 + i, so the sixteen panes fill slots 10
     * to 25 and handleClick maps a slot back with slot - 10.
     */
    private static final Material[] PANES = {
            Material.WHITE_STAINED_GLASS_PANE, Material.ORANGE_STAINED_GLASS_PANE,
            Material.MAGENTA_STAINED_GLASS_PANE, Material.LIGHT_BLUE_STAINED_GLASS_PANE,
            Material.YELLOW_STAINED_GLASS_PANE, Material.LIME_STAINED_GLASS_PANE,
            Material.PINK_STAINED_GLASS_PANE, Material.GRAY_STAINED_GLASS_PANE,
            Material.LIGHT_GRAY_STAINED_GLASS_PANE, Material.CYAN_STAINED_GLASS_PANE,
            Material.PURPLE_STAINED_GLASS_PANE, Material.BLUE_STAINED_GLASS_PANE,
            Material.BROWN_STAINED_GLASS_PANE, Material.GREEN_STAINED_GLASS_PANE,
            Material.RED_STAINED_GLASS_PANE, Material.BLACK_STAINED_GLASS_PANE
    };

    /** target: "global" or "page:N". */
    public static void open(ShowRecipesPlugin plugin, Player p, String target) {
        ShowRecipesPlugin.Session s = plugin.session(p);
        // handleClick takes no target argument, so the target must live in the session until the
        // click arrives.
        s.colorTarget = target;
        GuiConfig cfg = plugin.config();
        // Only the label of the clear-pane button in slot 26 depends on this.
        boolean page = target.startsWith("page:");

        Inventory inv = Bukkit.createInventory(new ShowRecipesPlugin.Gui(ShowRecipesPlugin.Gui.Kind.COLORS, 0), 36,
                Component.text("Pick a background color", NamedTextColor.DARK_AQUA));
        // Every slot is filled with the current background first; the setItem calls below
        // overwrite just the button slots.
        for (int i = 0; i < 36; i++) inv.setItem(i, ShowRecipesPlugin.bg(cfg.background()));

        for (int i = 0; i < PANES.length; i++) {
            inv.setItem(10 + i, ShowRecipesPlugin.named(PANES[i], pretty(PANES[i]), NamedTextColor.AQUA));
        }
        inv.setItem(26, ShowRecipesPlugin.named(Material.GLASS_PANE,
                page ? "Inherit global background" : "Plain glass (clear)", NamedTextColor.WHITE));
        inv.setItem(31, ShowRecipesPlugin.named(Material.BARRIER, "Back", NamedTextColor.RED));
        p.openInventory(inv);
    }

    public static void handleClick(ShowRecipesPlugin plugin, Player p, ShowRecipesPlugin.Session s, InventoryClickEvent e) {
        int slot = e.getSlot();
        if (slot == 31) { back(plugin, p, s); return; }

        // For a page, null clears its own color so it follows the global background again; for the
        // global target, plain glass is stored instead.
        if (slot == 26) {
            if (isPageTarget(s)) plugin.config().setPageBackground(pageTarget(s), null);
            else plugin.config().background(Material.GLASS_PANE);
            applied(p);
            back(plugin, p, s);
            return;
        }
        // Slot 14 gives i = 4, the yellow pane; filler slots outside 10 to 25 fall through and do
        // nothing.
        int i = slot - 10;
        if (i >= 0 && i < PANES.length) {
            Material m = PANES[i];
            if (isPageTarget(s)) plugin.config().setPageBackground(pageTarget(s), m);
            else plugin.config().background(m);
            applied(p);
            back(plugin, p, s);
        }
    }

    private static void applied(Player p) {
        p.sendMessage(Component.text("Background updated.", NamedTextColor.GREEN));
    }

    private static boolean isPageTarget(ShowRecipesPlugin.Session s) {
        // A null target counts as global, so the color goes to config().background.
        return s.colorTarget != null && s.colorTarget.startsWith("page:");
    }

    private static int pageTarget(ShowRecipesPlugin.Session s) {
        // "page:3" yields 3; a suffix that is not a number makes parseInt throw
        // NumberFormatException.
        return Integer.parseInt(s.colorTarget.substring("page:".length()));
    }

    private static void back(ShowRecipesPlugin plugin, Player p, ShowRecipesPlugin.Session s) {
        if (isPageTarget(s)) EditorGui.openPageActions(plugin, p, pageTarget(s));
        else EditorGui.openAppearance(plugin, p);
    }

    private static String pretty(Material m) {
        // LIGHT_BLUE_STAINED_GLASS_PANE becomes "light blue stained glass pane".
        return m.name().toLowerCase(Locale.ROOT).replace('_', ' ');
    }
}
