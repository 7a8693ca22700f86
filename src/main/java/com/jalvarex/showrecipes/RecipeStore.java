/*
 * Keeps a slot-indexed list of preview items and recipe keys in memory, mirrored to a YAML file.
 * The constructor reads the file once, and each set or clear that changes the list rewrites the
 * whole file. Items are stored as Base64 text of their serialized bytes.
 */
package com.jalvarex.showrecipes;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;

/** Persisted slot → preview item + recipe key, so layouts survive restarts. */
public final class RecipeStore {

    public record Entry(ItemStack preview, String recipeKey) {}

    private final Path file;
    /**
     * The list index is the slot number, gaps hold null, and the list never shrinks.
     */
    private final List<Entry> entries = new ArrayList<>();

    public RecipeStore(Path file) {
        this.file = file;
        load();
    }

    public synchronized List<Entry> entries() {
        // Returns a copy so callers can iterate without holding the lock; null gaps are included.
        return new ArrayList<>(entries);
    }

    /**
     * Pads with nulls up to the slot, so set(3) on an empty list adds four nulls, then fills index
     * 3.
     */
    public synchronized void set(int slot, ItemStack preview, String recipeKey) {
        while (entries.size() <= slot) entries.add(null);
        entries.set(slot, new Entry(preview.clone(), recipeKey));
        save();
    }

    public synchronized void clear(int slot) {
        // Slots past the end are already empty, so nothing is written.
        if (slot < entries.size()) {
            entries.set(slot, null);
            save();
        }
    }

    private void load() {
        if (!Files.exists(file)) return;
        YamlConfiguration yaml = YamlConfiguration.loadConfiguration(file.toFile());
        // A non-numeric key or bad Base64 or item bytes throws, and the catch skips that slot.
        for (String key : yaml.getKeys(false)) {
            try {
                int slot = Integer.parseInt(key);
                String item = yaml.getString(key + ".item");
                String recipe = yaml.getString(key + ".recipe");
                if (item == null || recipe == null) continue;
                ItemStack stack = ItemStack.deserializeBytes(Base64.getDecoder().decode(item));
                while (entries.size() <= slot) entries.add(null);
                entries.set(slot, new Entry(stack, recipe));
            } catch (Exception ignored) {
            }
        }
    }

    private void save() {
        YamlConfiguration yaml = new YamlConfiguration();
        for (int i = 0; i < entries.size(); i++) {
            Entry e = entries.get(i);
            // Gaps write no keys, so a reload recreates them as null padding.
            if (e == null) continue;
            yaml.set(i + ".item", Base64.getEncoder().encodeToString(e.preview().serializeAsBytes()));
            yaml.set(i + ".recipe", e.recipeKey());
        }
        try {
            Files.createDirectories(file.getParent());
            yaml.save(file.toFile());
        } catch (IOException e) {
            // By this point set or clear has already changed the in-memory list.
            throw new RuntimeException("ShowRecipes save failed", e);
        }
    }
}
