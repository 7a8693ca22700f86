// Stand-in for Paper's API (not Paper).
package org.bukkit.inventory;

public interface InventoryHolder {
    Inventory getInventory();
}
