// Stand-in for Paper's API (not Paper): one player, whose messages and opened inventories go to
// an output as plain text.
package org.bukkit.entity;

import java.util.UUID;
import java.util.function.Consumer;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.inventory.Inventory;

public class Player implements HumanEntity {
    private final String name;
    private final UUID id = UUID.randomUUID();
    private final Consumer<String> out;
    private volatile Inventory open;
    private volatile boolean op;

    public Player(String name, Consumer<String> out) {
        this.name = name;
        this.out = out;
    }

    public String getName() { return name; }

    public UUID getUniqueId() { return id; }

    public void setOp(boolean op) { this.op = op; }

    /** Every permission the plug-in declares defaults to op, as an undeclared one does. */
    public boolean hasPermission(String permission) { return op; }

    @Override
    public void sendMessage(Component message) { out.accept(PlainTextComponentSerializer.plainText().serialize(message)); }

    public void openInventory(Inventory inventory) {
        open = inventory;
        out.accept(inventory.toString());
    }

    /** The top inventory of the open window, or null before any was opened. */
    public Inventory getOpenInventory() { return open; }
}
