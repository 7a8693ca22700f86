// Stand-in for Paper's API (not Paper).
package org.bukkit.inventory;

public interface Recipe {
    ItemStack getResult();
}
