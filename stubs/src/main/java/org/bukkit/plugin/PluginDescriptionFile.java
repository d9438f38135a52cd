// Stands in for the Minecraft server's API (org.bukkit); not the real software.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.*;
import org.bukkit.permissions.Permission;
import org.bukkit.permissions.PermissionDefault;
import org.yaml.snakeyaml.Yaml;

public final class PluginDescriptionFile {
    private final Map<String, Object> map;

    public PluginDescriptionFile(InputStream stream) throws InvalidDescriptionException {
        Object o;
        try { o = new Yaml().load(stream); } catch (RuntimeException e) { throw new InvalidDescriptionException(e); }
        // Only the presence of name, version and main is checked here, while Bukkit also rejects a
        // name with characters other than letters, digits, spaces, underscores, dots and hyphens.
        if (!(o instanceof Map<?, ?> m) || m.get("name") == null || m.get("main") == null || m.get("version") == null)
            throw new InvalidDescriptionException(new IllegalArgumentException("name, version and main are required"));
        @SuppressWarnings("unchecked") Map<String, Object> mm = (Map<String, Object>) m;
        map = mm;
    }

    public PluginDescriptionFile(String name, String version, String mainClass) {
        map = new HashMap<>(Map.of("name", name, "version", version, "main", mainClass));
    }

    public String getName() { return String.valueOf(map.get("name")); }
    public String getVersion() { return String.valueOf(map.get("version")); }
    public String getMain() { return String.valueOf(map.get("main")); }
    public String getFullName() { return getName() + " v" + getVersion(); }

    public List<String> getAuthors() {
        List<String> list = new ArrayList<>();
        if (map.get("author") != null) list.add(map.get("author").toString());
        if (map.get("authors") instanceof List<?> l) l.forEach(a -> list.add(String.valueOf(a)));
        return list;
    }


    @SuppressWarnings("unchecked")
    public Map<String, Map<String, Object>> getCommands() {
        Map<String, Map<String, Object>> out = new LinkedHashMap<>();
        if (map.get("commands") instanceof Map<?, ?> c)
            c.forEach((k, v) -> out.put(String.valueOf(k), v instanceof Map ? (Map<String, Object>) v : new HashMap<>()));
        return out;
    }

    public List<Permission> getPermissions() {
        List<Permission> out = new ArrayList<>();
        if (map.get("permissions") instanceof Map<?, ?> p) p.forEach((k, v) -> out.add(permission(String.valueOf(k), v)));
        return out;
    }

    private static Permission permission(String name, Object value) {
        PermissionDefault def = PermissionDefault.OP;
        Map<String, Boolean> children = new LinkedHashMap<>();
        if (value instanceof Map<?, ?> m) {
            if (m.get("default") != null) def = PermissionDefault.getByName(String.valueOf(m.get("default")));
            if (m.get("children") instanceof Map<?, ?> c) c.forEach((k, v) -> children.put(String.valueOf(k), !Boolean.FALSE.equals(v)));
            else if (m.get("children") instanceof List<?> l) l.forEach(k -> children.put(String.valueOf(k), true));
        }
        // An unknown default value falls back to OP here, while Bukkit rejects the permission with
        // an IllegalArgumentException.
        return new Permission(name, def == null ? PermissionDefault.OP : def, children);
    }
}
