// Stand-in for Paper's API (not Paper): an item's display name and lore.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;

public class ItemMeta implements Cloneable {
    private Component displayName;
    private List<Component> lore = new ArrayList<>();

    public boolean hasDisplayName() { return displayName != null; }

    public Component displayName() { return displayName; }

    public void displayName(Component name) { displayName = name; }

    /**
     * Gives an empty list when there is no lore, unlike Paper, which gives null.
     */
    public List<Component> lore() { return new ArrayList<>(lore); }

    public void lore(List<Component> lines) { lore = lines == null ? new ArrayList<>() : new ArrayList<>(lines); }

    @Override
    public ItemMeta clone() {
        ItemMeta copy = new ItemMeta();
        copy.displayName = displayName;
        copy.lore = new ArrayList<>(lore);
        return copy;
    }
}
