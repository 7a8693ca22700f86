// Stand-in for Paper's API (not Paper): the materials that the plug-in, the sample recipes and
// the tests name.
package org.bukkit;

import java.util.Locale;

public enum Material {
    WHITE_STAINED_GLASS_PANE, ORANGE_STAINED_GLASS_PANE, MAGENTA_STAINED_GLASS_PANE, LIGHT_BLUE_STAINED_GLASS_PANE,
    YELLOW_STAINED_GLASS_PANE, LIME_STAINED_GLASS_PANE, PINK_STAINED_GLASS_PANE, GRAY_STAINED_GLASS_PANE,
    LIGHT_GRAY_STAINED_GLASS_PANE, CYAN_STAINED_GLASS_PANE, PURPLE_STAINED_GLASS_PANE, BLUE_STAINED_GLASS_PANE,
    BROWN_STAINED_GLASS_PANE, GREEN_STAINED_GLASS_PANE, RED_STAINED_GLASS_PANE, BLACK_STAINED_GLASS_PANE, GLASS_PANE,
    ARROW, BARRIER, BOOK, CHEST, EMERALD, FURNACE, GRAY_DYE, ITEM_FRAME, LIME_DYE, MAP, NAME_TAG, NETHER_STAR,
    REPEATER, SPYGLASS, WRITABLE_BOOK,
    APPLE, COAL, DIAMOND, DIAMOND_SWORD, GOLD_INGOT, GOLDEN_APPLE, IRON_INGOT, RAW_IRON, STICK, TORCH;

    /** The material of that name, in any case, with or without "minecraft:"; null when none is. */
    public static Material matchMaterial(String name) {
        String upper = name.trim().toUpperCase(Locale.ROOT);
        if (upper.startsWith("MINECRAFT:")) upper = upper.substring("MINECRAFT:".length());
        try {
            return valueOf(upper.replace(' ', '_'));
        } catch (IllegalArgumentException unknown) {
            return null;
        }
    }
}
