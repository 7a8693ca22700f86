// Stand-in for Paper's API (not Paper).
package org.bukkit.plugin;

public interface Plugin {
}
