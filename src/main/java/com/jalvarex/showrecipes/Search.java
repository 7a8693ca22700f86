package com.jalvarex.showrecipes;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Recipe-search helpers. Matching is a case-insensitive substring test against the displayed result item's name. The chat-prompt
 * lifecycle lives in {@link ShowRecipesPlugin}; this holds only the deterministic pieces.
 */
public final class Search {

    /** Seconds-to-ticks timeout for the chat prompt. */
    public static final long TIMEOUT_TICKS = 30 * 20L;
    /** Chat input that cancels the prompt (checked before any matching). */
    public static final String CANCEL_KEYWORD = "cancel";

    private Search() {}

    /** True when {@code target} contains {@code query} as a case-insensitive substring.
     *  An empty/blank query matches NOTHING. */
    public static boolean matches(String query, String target) {
        // A null on either side never matches.
        if (query == null || target == null) return false;
        // Locale.ROOT keeps case folding independent of the server locale. Only the query is
        // trimmed, so " sword " matches "diamond sword".
        String q = query.trim().toLowerCase(Locale.ROOT);
        return !q.isEmpty() && target.toLowerCase(Locale.ROOT).contains(q);
    }

    /** True when the chat input is the cancel keyword (case-insensitive). */
    public static boolean isCancel(String input) {
        // " Cancel " and "CANCEL" both count.
        return input != null && input.trim().equalsIgnoreCase(CANCEL_KEYWORD);
    }

    /** The plain-text name of a result item: its display name if set, else its material (de-underscored, lowercased); "" for null. */
    public static String itemName(ItemStack item) {
        if (item == null) return "";
        ItemMeta meta = item.getItemMeta();
        if (meta != null && meta.hasDisplayName()) {
            Component display = meta.displayName();
            if (display != null) {
                String name = PlainTextComponentSerializer.plainText().serialize(display).trim();
                if (!name.isEmpty()) return name;
            }
        }
        // Example: DIAMOND_SWORD gives "diamond sword". A blank display name also falls back to
        // this.
        return item.getType().name().toLowerCase(Locale.ROOT).replace('_', ' ');
    }

    /** The subset of {@code customs} whose result name matches the query, preserving order. */
    public static List<ShowRecipesPlugin.CustomRecipe> filter(List<ShowRecipesPlugin.CustomRecipe> customs, String query) {
        List<ShowRecipesPlugin.CustomRecipe> out = new ArrayList<>();
        for (ShowRecipesPlugin.CustomRecipe c : customs) {
            // A blank query yields an empty list, not every recipe.
            if (matches(query, itemName(c.result()))) out.add(c);
        }
        return out;
    }
}
