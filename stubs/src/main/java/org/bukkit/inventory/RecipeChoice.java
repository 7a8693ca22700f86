// Stand-in for Paper's API (not Paper): what a recipe takes in one place.
package org.bukkit.inventory;

import java.util.List;

import org.bukkit.Material;

public interface RecipeChoice {

    /** Any of these materials. */
    record MaterialChoice(List<Material> getChoices) implements RecipeChoice {
        public MaterialChoice(Material... choices) { this(List.of(choices)); }
    }

    /** Any of these exact stacks, display name included. */
    record ExactChoice(List<ItemStack> getChoices) implements RecipeChoice {
        public ExactChoice(ItemStack... choices) { this(List.of(choices)); }
    }
}
