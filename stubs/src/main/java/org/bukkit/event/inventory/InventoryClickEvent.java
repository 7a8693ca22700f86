// Stand-in for Paper's API (not Paper): a click on slot N of the open window; a slot outside the
// top inventory is a click outside the window.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;

public class InventoryClickEvent extends Event {
    private final HumanEntity who;
    private final Inventory top;
    private final int slot;
    private final boolean shift;

    public InventoryClickEvent(HumanEntity who, Inventory top, int slot, boolean shift) {
        this.who = who;
        this.top = top;
        this.slot = slot;
        this.shift = shift;
    }

    public HumanEntity getWhoClicked() { return who; }

    public Inventory getInventory() { return top; }

    public Inventory getClickedInventory() { return slot >= 0 && slot < top.getSize() ? top : null; }

    public int getSlot() { return slot; }

    public boolean isShiftClick() { return shift; }
}
