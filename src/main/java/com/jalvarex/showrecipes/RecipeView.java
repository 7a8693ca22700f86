/*
 * Builds a 54-slot recipe inventory for one recipe key. It fills every slot with the configured
 * background, then finds the recipe by scanning the server recipe list. Depending on the recipe
 * type it draws the ingredient grid or a single input, a separator item, and a clone of the
 * result. A key with no match, or an unsupported recipe type, shows a barrier plus the fallback
 * preview when one is given. Slot 49 always holds the Back arrow that the plugin's click handler
 * reacts to.
 */
package com.jalvarex.showrecipes;

import java.util.Iterator;
import java.util.Map;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Bukkit;
import org.bukkit.Keyed;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.CookingRecipe;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;
import org.bukkit.inventory.RecipeChoice;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.ShapelessRecipe;

/** Renders the 3x3 recipe panel for a simple (shaped/shapeless/cooking) recipe into the recipe gui. */
public final class RecipeView {

    // Ingredient grid slots in the recipe inventory (3x3).
    private static final int[] GRID = {10, 11, 12, 19, 20, 21, 28, 29, 30};

    private RecipeView() {}

    public static void open(ShowRecipesPlugin plugin, Player p, String recipeKey, GuiConfig.Entry fallback) {
        GuiConfig cfg = plugin.config();
        // The RECIPE holder kind makes the plugin's click handler treat slot 49 as Back. Its page
        // value is 0.
        Inventory inv = Bukkit.createInventory(new ShowRecipesPlugin.Gui(ShowRecipesPlugin.Gui.Kind.RECIPE, 0), 54,
                Component.text("Recipe", NamedTextColor.DARK_PURPLE));
        for (int i = 0; i < 54; i++) inv.setItem(i, ShowRecipesPlugin.bg(cfg.background()));

        Recipe recipe = findByKey(recipeKey);
        boolean rendered = false;
        if (recipe instanceof ShapedRecipe shaped) {
            String[] shape = shaped.getShape();
            Map<Character, RecipeChoice> map = shaped.getChoiceMap();
            int rowIndex = 0;
            for (String row : shape) {
                // each shape row starts at the left of its own grid row
                int cell = rowIndex * 3;
                for (char c : row.toCharArray()) {
                    ItemStack item = renderChoice(map.get(c));
                    if (item != null && cell < GRID.length) inv.setItem(GRID[cell], item);
                    cell++;
                }
                rowIndex++;
            }
            inv.setItem(31, ShowRecipesPlugin.arrow("="));
            inv.setItem(34, recipe.getResult().clone());
            rendered = true;
        } else if (recipe instanceof ShapelessRecipe shapeless) {
            int cell = 0;
            for (RecipeChoice choice : shapeless.getChoiceList()) {
                ItemStack item = renderChoice(choice);
                // The cell advances only when an item is placed, so ingredients pack without gaps
                // and at most nine are drawn.
                if (item != null && cell < GRID.length) inv.setItem(GRID[cell++], item);
            }
            inv.setItem(31, ShowRecipesPlugin.arrow("="));
            inv.setItem(34, recipe.getResult().clone());
            rendered = true;
        } else if (recipe instanceof CookingRecipe<?> cooking) {
            ItemStack input = renderChoice(cooking.getInputChoice());
            if (input != null) inv.setItem(19, input);
            inv.setItem(22, new ItemStack(Material.FURNACE));
            inv.setItem(25, recipe.getResult().clone());
            rendered = true;
        }

        if (!rendered) {
            inv.setItem(22, ShowRecipesPlugin.named(Material.BARRIER, "Recipe unavailable", NamedTextColor.RED));
            if (fallback != null) inv.setItem(34, fallback.preview());
        }
        inv.setItem(49, ShowRecipesPlugin.arrow("Back"));
        p.openInventory(inv);
    }

    /** One representative item for a recipe choice: first group/exact-stack member, else a barrier. */
    static ItemStack renderChoice(RecipeChoice choice) {
        // Null means "draw nothing", so callers leave the background in place.
        if (choice == null) return null;
        if (choice instanceof RecipeChoice.MaterialChoice mc) {
            if (mc.getChoices().isEmpty()) return null;
            return new ItemStack(mc.getChoices().iterator().next());
        }
        if (choice instanceof RecipeChoice.ExactChoice ec) {
            if (ec.getChoices().isEmpty()) return null;
            return ec.getChoices().get(0).clone();
        }
        return ShowRecipesPlugin.named(Material.BARRIER, "?", NamedTextColor.DARK_GRAY, "Unknown ingredient");
    }

    static Recipe findByKey(String key) {
        Iterator<Recipe> it = Bukkit.recipeIterator();
        while (it.hasNext()) {
            Recipe r = it.next();
            // Compares the full namespaced key string and returns the first keyed recipe that
            // matches. Each call scans the whole iterator.
            if (r instanceof Keyed k && k.getKey().toString().equals(key)) return r;
        }
        return null;
    }
}
