// Stands in for the Minecraft server's API (org.bukkit); not the real software.
package org.bukkit;

import java.util.regex.Pattern;

public final class NamespacedKey {
    public static final String MINECRAFT = "minecraft";
    private static final Pattern NAMESPACE = Pattern.compile("[a-z0-9._-]+"), KEY = Pattern.compile("[a-z0-9/._-]+");
    private final String namespace, key;

    public NamespacedKey(String namespace, String key) {
        if (namespace == null || !NAMESPACE.matcher(namespace).matches()) throw new IllegalArgumentException("Invalid namespace. Must be [a-z0-9._-]: " + namespace);
        if (key == null || !KEY.matcher(key).matches()) throw new IllegalArgumentException("Invalid key. Must be [a-z0-9/._-]: " + key);
        this.namespace = namespace; this.key = key;
    }

    public static NamespacedKey minecraft(String key) { return new NamespacedKey(MINECRAFT, key); }

    /** "ns:key" or "key" (minecraft); null when it is not a valid key. */
    public static NamespacedKey fromString(String string) {
        // An empty string gives null here and a null one a NullPointerException; Bukkit throws
        // IllegalArgumentException for both.
        int i = string.indexOf(':');
        String ns = i < 0 ? MINECRAFT : i == 0 ? MINECRAFT : string.substring(0, i);
        String k = i < 0 ? string : string.substring(i + 1);
        return NAMESPACE.matcher(ns).matches() && KEY.matcher(k).matches() ? new NamespacedKey(ns, k) : null;
    }

    public String getNamespace() { return namespace; }
    public String getKey() { return key; }
    @Override public boolean equals(Object o) { return o instanceof NamespacedKey n && n.namespace.equals(namespace) && n.key.equals(key); }
    @Override public int hashCode() { return namespace.hashCode() * 31 + key.hashCode(); }
    @Override public String toString() { return namespace + ":" + key; }
}
