// Stand-in for Paper's API (not Paper).
package org.bukkit;

public interface Keyed {
    NamespacedKey getKey();
}
