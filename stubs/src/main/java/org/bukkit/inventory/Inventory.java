// Stand-in for Paper's API (not Paper): a chest window's slots, with its holder and title.
package org.bukkit.inventory;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.inventory.meta.ItemMeta;

public class Inventory {
    private final InventoryHolder holder;
    private final Component title;
    private final ItemStack[] items;

    public Inventory(InventoryHolder holder, int size, Component title) {
        this.holder = holder;
        this.title = title;
        this.items = new ItemStack[size];
    }

    public InventoryHolder getHolder() { return holder; }

    public int getSize() { return items.length; }

    public Component title() { return title; }

    public ItemStack getItem(int slot) { return items[slot]; }

    public void setItem(int slot, ItemStack item) { items[slot] = item; }

    /** The title, then a line a slot for each slot that holds more than a blank-named filler. */
    @Override
    public String toString() {
        // Paper inventories print no such listing; Player.openInventory here sends this text to
        // the output.
        StringBuilder text = new StringBuilder("== " + plain(title) + " ==");
        for (int slot = 0; slot < items.length; slot++) {
            ItemStack item = items[slot];
            if (item == null) continue;
            ItemMeta meta = item.getItemMeta();
            String name = meta.hasDisplayName() ? plain(meta.displayName()) : "";
            if (meta.hasDisplayName() && name.isBlank()) continue;
            text.append(String.format("%n%4d %s", slot, item.getType()));
            if (item.getAmount() != 1) text.append(" x").append(item.getAmount());
            if (!name.isEmpty()) text.append(" \"").append(name).append('"');
            for (Component line : meta.lore()) text.append(" | ").append(plain(line));
        }
        return text.toString();
    }

    private static String plain(Component component) {
        return PlainTextComponentSerializer.plainText().serialize(component);
    }
}
