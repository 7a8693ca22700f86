// Stand-in for Paper's API (not Paper): a stack of one material with its meta. Its bytes are
// this stand-in's own JSON form, which keeps type, amount, display name and lore.
package org.bukkit.inventory;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.gson.GsonComponentSerializer;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Unlike Paper's, this stub overrides neither equals nor hashCode, so two stacks of the same type,
 * amount and meta are equal only when they are one object.
 */
public class ItemStack implements Cloneable {
    private static final GsonComponentSerializer GSON = GsonComponentSerializer.gson();

    private final Material type;
    private final int amount;
    private ItemMeta meta = new ItemMeta();

    public ItemStack(Material type) { this(type, 1); }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() { return type; }

    public int getAmount() { return amount; }

    /** A copy: changes reach the stack only through setItemMeta. */
    public ItemMeta getItemMeta() { return meta.clone(); }

    public boolean setItemMeta(ItemMeta itemMeta) {
        meta = itemMeta == null ? new ItemMeta() : itemMeta.clone();
        // Always true here, while Paper gives false when the meta cannot be applied.
        return true;
    }

    @Override
    public ItemStack clone() {
        ItemStack copy = new ItemStack(type, amount);
        copy.meta = meta.clone();
        return copy;
    }

    public byte[] serializeAsBytes() {
        JsonObject json = new JsonObject();
        json.addProperty("type", type.name());
        json.addProperty("amount", amount);
        if (meta.hasDisplayName()) json.add("name", GSON.serializeToTree(meta.displayName()));
        JsonArray lore = new JsonArray();
        for (Component line : meta.lore()) lore.add(GSON.serializeToTree(line));
        json.add("lore", lore);
        return json.toString().getBytes(StandardCharsets.UTF_8);
    }

    public static ItemStack deserializeBytes(byte[] bytes) {
        JsonObject json = GSON.serializer().fromJson(new String(bytes, StandardCharsets.UTF_8), JsonObject.class);
        ItemStack item = new ItemStack(Material.valueOf(json.get("type").getAsString()), json.get("amount").getAsInt());
        if (json.has("name")) item.meta.displayName(GSON.deserializeFromTree(json.get("name")));
        List<Component> lore = new ArrayList<>();
        json.getAsJsonArray("lore").forEach(line -> lore.add(GSON.deserializeFromTree(line)));
        item.meta.lore(lore);
        return item;
    }
}
