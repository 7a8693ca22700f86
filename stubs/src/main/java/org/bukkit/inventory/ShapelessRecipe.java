// Stand-in for Paper's API (not Paper): ingredients in any arrangement.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.NamespacedKey;

public class ShapelessRecipe extends KeyedRecipe {
    private final List<RecipeChoice> ingredients = new ArrayList<>();

    public ShapelessRecipe(NamespacedKey key, ItemStack result) { super(key, result); }

    public ShapelessRecipe addIngredient(RecipeChoice choice) {
        // There is no limit of nine ingredients, unlike Paper, which throws beyond nine.
        ingredients.add(choice);
        return this;
    }

    public List<RecipeChoice> getChoiceList() { return new ArrayList<>(ingredients); }
}
