// Stand-in for Paper's API (not Paper): a "namespace:key" name.
package org.bukkit;

public record NamespacedKey(String getNamespace, String getKey) {

    /** "example:sword" gives namespace "example" and key "sword"; a bare "sword" is in "minecraft". */
    public static NamespacedKey fromString(String text) {
        int colon = text.indexOf(':');
        return colon < 0 ? new NamespacedKey("minecraft", text)
                : new NamespacedKey(text.substring(0, colon), text.substring(colon + 1));
    }

    @Override
    public String toString() { return getNamespace + ":" + getKey; }
}
