/*
 * Keeps the GUI settings and the list of editable pages in memory and mirrors them to one YAML
 * file. The constructor reads that file when it exists, otherwise imports the flat legacy slot
 * file, and in both cases ends with at least one page. Every public mutator is synchronized and
 * rewrites the whole file through save before returning, so disk matches memory after each call.
 * load and migrateLegacy run only from the constructor, and both skip any slot whose stored item
 * or recipe cannot be read.
 */
package com.jalvarex.showrecipes;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;

/**
 * The whole GUI configuration in ONE file (gui.yml): global settings plus every editable page with its own slot map. Replaces the
 * old single-page slots.yml; when that legacy file exists the data is migrated in (flat slots packed down, grouped across 36-slot
 * pages) and the old file renamed to .migrated. All access is synchronized and every mutating call saves immediately. Items are
 * stored as Base64 ItemStack bytes.
 */
public final class GuiConfig {

    public enum Mode { FEATURED, AUTOMATIC }

    /** One slot: the stored preview (NOT part of any recipe) plus the recipe it opens. */
    public record Entry(ItemStack preview, String recipeKey) {}

    /** One editable page: a name, optional per-page background, and its slot map. */
    public static final class Page {
        public String name;
        public Material background; // null = none set for this page
        /**
         * Keyed by content slot; insertion order is kept, so save writes slots in the order they
         * were set or loaded.
         */
        public final Map<Integer, Entry> slots = new LinkedHashMap<>();
        public Page(String name) { this.name = name; }
    }

    private final Path file;
    private final Path legacyFile;

    private Material background = Material.GRAY_STAINED_GLASS_PANE;
    private String title = "Custom Recipes";
    private boolean modeSelector = false;
    private Mode defaultMode = Mode.FEATURED;
    private final List<Page> pages = new ArrayList<>();
    private boolean migrated; // set when legacy slots.yml was imported this run

    /**
     * The main file wins over the legacy file, which is only consulted when the main file is
     * absent and a legacy path was given.
     */
    public GuiConfig(Path file, Path legacyFile) {
        this.file = file;
        this.legacyFile = legacyFile;
        if (Files.exists(file)) {
            load();
        } else if (legacyFile != null && Files.exists(legacyFile)) {
            migrateLegacy();
        }
        // Runs after load or migration too, so an empty pages section or a legacy file with no
        // readable slots still yields one page. page(0) and the last-page guard in deletePage rely
        // on this.
        if (pages.isEmpty()) pages.add(new Page("Page 1"));
    }

    public synchronized boolean migratedFromLegacy() { return migrated; }

    // --- global settings ---
    public synchronized Material background() { return background; }
    public synchronized void background(Material m) { background = m; save(); }
    public synchronized String title() { return title; }
    public synchronized void title(String t) { title = t; save(); }
    public synchronized boolean modeSelector() { return modeSelector; }
    public synchronized void modeSelector(boolean v) { modeSelector = v; save(); }
    public synchronized Mode defaultMode() { return defaultMode; }
    public synchronized void defaultMode(Mode m) { defaultMode = m; save(); }

    // --- pages (all mutations save immediately) ---
    public synchronized int pageCount() { return pages.size(); }
    /**
     * Callers must pass an index from 0 to pageCount()-1; List.get throws otherwise.
     */
    public synchronized Page page(int index) { return pages.get(index); }

    public synchronized int addPage() {
        // The name comes from the new size: with two pages this adds "Page 3" and returns index 2.
        pages.add(new Page("Page " + (pages.size() + 1)));
        save();
        return pages.size() - 1;
    }

    /** Removes the page (never the last one). */
    public synchronized boolean deletePage(int index) {
        // Deleting shifts later pages down one index, and save renumbers the keys by list
        // position, so stored page numbers stay contiguous.
        if (index < 0 || index >= pages.size() || pages.size() <= 1) return false;
        pages.remove(index);
        save();
        return true;
    }

    public synchronized void renamePage(int index, String name) {
        if (index < 0 || index >= pages.size()) return;
        pages.get(index).name = name;
        save();
    }

    public synchronized void setPageBackground(int index, Material material) {
        if (index < 0 || index >= pages.size()) return;
        pages.get(index).background = material;
        save();
    }

    public synchronized void setSlot(int page, int slot, ItemStack preview, String recipeKey) {
        // The preview is cloned so later changes to the caller's stack do not reach the stored
        // entry. An existing entry in the same slot is replaced. The page index is not
        // range-checked.
        pages.get(page).slots.put(slot, new Entry(preview.clone(), recipeKey));
        save();
    }

    public synchronized void clearSlot(int page, int slot) {
        pages.get(page).slots.remove(slot);
        save();
    }

    // --- persistence ---

    private void load() {
        YamlConfiguration yaml = YamlConfiguration.loadConfiguration(file.toFile());
        // An unknown material name makes matchMaterial return null, which keeps the default
        // background.
        Material bg = Material.matchMaterial(yaml.getString("settings.background", "GRAY_STAINED_GLASS_PANE"));
        if (bg != null) background = bg;
        title = yaml.getString("settings.title", "Custom Recipes");
        modeSelector = yaml.getBoolean("settings.mode-selector", false);
        // Any value other than AUTOMATIC, in any letter case, gives FEATURED.
        defaultMode = "AUTOMATIC".equalsIgnoreCase(yaml.getString("settings.default-mode", "FEATURED"))
                ? Mode.AUTOMATIC : Mode.FEATURED;

        ConfigurationSection ps = yaml.getConfigurationSection("pages");
        if (ps == null) return;
        // Non-numeric page keys are dropped. The rest are sorted numerically and appended in that
        // order, so gaps collapse: keys 0, 2 and 5 become indexes 0, 1 and 2.
        List<Integer> nums = new ArrayList<>();
        for (String k : ps.getKeys(false)) {
            try { nums.add(Integer.parseInt(k)); } catch (NumberFormatException ignored) {}
        }
        Collections.sort(nums);
        for (int n : nums) {
            ConfigurationSection psec = ps.getConfigurationSection(String.valueOf(n));
            if (psec == null) continue;
            // When no name is stored, the default name uses the stored page number plus one.
            Page page = new Page(psec.getString("name", "Page " + (n + 1)));
            Material pbg = Material.matchMaterial(psec.getString("background", ""));
            if (pbg != null) page.background = pbg;
            ConfigurationSection slots = psec.getConfigurationSection("slots");
            if (slots != null) {
                for (String sk : slots.getKeys(false)) {
                    try {
                        int slot = Integer.parseInt(sk);
                        String item = slots.getString(sk + ".item");
                        String recipe = slots.getString(sk + ".recipe");
                        // A slot needs both an item and a recipe. A bad number, Base64 string or
                        // item byte array skips only that slot.
                        if (item == null || recipe == null) continue;
                        page.slots.put(slot, new Entry(ItemStack.deserializeBytes(Base64.getDecoder().decode(item)), recipe));
                    } catch (Exception ignored) { /* skip unreadable slot */ }
                }
            }
            pages.add(page);
        }
    }

    private void save() {
        // A fresh document is built on every save, so deleted pages and cleared slots are gone
        // from the file. Page keys are current list indexes.
        YamlConfiguration yaml = new YamlConfiguration();
        yaml.set("settings.background", background.name());
        yaml.set("settings.title", title);
        yaml.set("settings.mode-selector", modeSelector);
        yaml.set("settings.default-mode", defaultMode.name());
        for (int p = 0; p < pages.size(); p++) {
            Page page = pages.get(p);
            yaml.set("pages." + p + ".name", page.name);
            // The key is left out when there is no page background. load reads a missing key as an
            // empty string and applies it only if it matches a material.
            if (page.background != null) yaml.set("pages." + p + ".background", page.background.name());
            for (Map.Entry<Integer, Entry> e : page.slots.entrySet()) {
                yaml.set("pages." + p + ".slots." + e.getKey() + ".item",
                        Base64.getEncoder().encodeToString(e.getValue().preview().serializeAsBytes()));
                yaml.set("pages." + p + ".slots." + e.getKey() + ".recipe", e.getValue().recipeKey());
            }
        }
        try {
            // An I/O failure is rethrown unchecked to the calling mutator, after the in-memory
            // change has already been made.
            Files.createDirectories(file.getParent());
            yaml.save(file.toFile());
        } catch (IOException ex) {
            throw new RuntimeException("ShowRecipes save failed", ex);
        }
    }

    /** One-time migration from the single-page slots.yml into pages. Legacy file preserved as .migrated. */
    private void migrateLegacy() {
        // This is set before reading, so migratedFromLegacy reports true even when no slot could
        // be imported.
        migrated = true;
        YamlConfiguration old = YamlConfiguration.loadConfiguration(legacyFile.toFile());
        // The TreeMap iterates slots in ascending order, which matches the order of the flat
        // indexes that repack returns.
        TreeMap<Integer, Entry> bySlot = new TreeMap<>();
        for (String key : old.getKeys(false)) {
            try {
                int slot = Integer.parseInt(key);
                String item = old.getString(key + ".item");
                String recipe = old.getString(key + ".recipe");
                if (item == null || recipe == null) continue;
                bySlot.put(slot, new Entry(ItemStack.deserializeBytes(Base64.getDecoder().decode(item)), recipe));
            } catch (Exception ignored) { /* skip unreadable slot */ }
        }
        // Re-pack slot order down, then carve the flat list into 36-slot pages.
        boolean[] occupied = new boolean[bySlot.isEmpty() ? 0 : bySlot.lastKey() + 1];
        // Example: legacy slots 3, 7 and 40 give a 41-long array, which repacks to 0, 1 and 2, all
        // on page 0. With 40 entries, flat index 36 lands on page 1, slot 0.
        for (int k : bySlot.keySet()) occupied[k] = true;
        List<Integer> flats = Pages.repack(occupied);
        int i = 0;
        for (int k : bySlot.keySet()) {
            int flat = flats.get(i++);
            while (pages.size() <= Pages.pageOf(flat)) pages.add(new Page("Page " + (pages.size() + 1)));
            pages.get(Pages.pageOf(flat)).slots.put(Pages.slotOf(flat), bySlot.get(k));
        }
        // The new file is saved before the legacy file is renamed. If the move fails the legacy
        // file stays, but the next start loads gui.yml because that file now exists.
        save();
        try { Files.move(legacyFile, legacyFile.resolveSibling(legacyFile.getFileName() + ".migrated")); }
        catch (IOException ignored) {}
    }
}
