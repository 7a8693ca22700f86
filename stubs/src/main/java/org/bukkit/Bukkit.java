// Stand-in for Paper's API (not Paper): the server's static entry point, holding the recipes,
// listeners and scheduled tasks of the one server that runs in this JVM.
package org.bukkit;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.Recipe;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {
    private static final List<Recipe> recipes = new ArrayList<>();
    private static PluginManager pluginManager = new PluginManager();
    private static BukkitScheduler scheduler = new BukkitScheduler();

    private Bukkit() {}

    /** A server start: no recipes, listeners or tasks are left from an earlier one. */
    public static synchronized void reset() {
        recipes.clear();
        pluginManager = new PluginManager();
        scheduler = new BukkitScheduler();
    }

    public static Inventory createInventory(InventoryHolder holder, int size, Component title) {
        return new Inventory(holder, size, title);
    }

    public static synchronized boolean addRecipe(Recipe recipe) { return recipes.add(recipe); }

    /** Over a copy, in the order the recipes were added. */
    public static synchronized Iterator<Recipe> recipeIterator() { return new ArrayList<>(recipes).iterator(); }

    public static synchronized PluginManager getPluginManager() { return pluginManager; }

    public static synchronized BukkitScheduler getScheduler() { return scheduler; }
}
