// Stand-in for Paper's API (not Paper): one input cooked into the result.
package org.bukkit.inventory;

import org.bukkit.NamespacedKey;

public abstract class CookingRecipe<T extends CookingRecipe<T>> extends KeyedRecipe {
    private final RecipeChoice input;

    protected CookingRecipe(NamespacedKey key, ItemStack result, RecipeChoice input) {
        super(key, result);
        this.input = input;
    }

    public RecipeChoice getInputChoice() { return input; }
}
