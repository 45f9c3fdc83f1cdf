// Stand-in for the game's resource identifier (net.minecraft.resources): namespace:path.
package net.minecraft.resources;

/** A namespaced id such as {@code minecraft:music.menu}. */
public record Identifier(String getNamespace, String getPath) {
    public static Identifier fromNamespaceAndPath(String namespace, String path) {
        return new Identifier(namespace, path);
    }

    /** Reads {@code namespace:path}; without a colon the namespace is {@code minecraft}. */
    public static Identifier parse(String id) {
        int colon = id.indexOf(':');
        return colon < 0 ? new Identifier("minecraft", id) : new Identifier(id.substring(0, colon), id.substring(colon + 1));
    }

    @Override
    public String toString() { return getNamespace + ":" + getPath; }
}
