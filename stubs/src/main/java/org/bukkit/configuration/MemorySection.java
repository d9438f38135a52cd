// Stand-in for the Minecraft server's configuration API (org.bukkit.configuration); not the real software.
package org.bukkit.configuration;

import java.util.*;

/** Section backed by an insertion-ordered map; child sections are MemorySections, other values stay as loaded or set. */
public class MemorySection implements ConfigurationSection {
    protected final Map<String, Object> map = new LinkedHashMap<>();
    private final MemorySection root; // null: this section is the root
    private final String path;

    /** Root constructor, for MemoryConfiguration. */
    protected MemorySection() { root = null; path = ""; }

    protected MemorySection(MemorySection parent, String name) {
        this.root = parent.root();
        this.path = parent.path.isEmpty() ? name : parent.path + '.' + name;
    }

    private MemorySection root() { return root == null ? this : root; }
    /**
     * Joins paths with a fixed '.', while the server's MemorySection uses the root's
     * options().pathSeparator(), which can be set to another character.
     */
    private String full(String p) { return path.isEmpty() ? p : path + '.' + p; }
    private static String last(String p) { return p.substring(p.lastIndexOf('.') + 1); }

    private Configuration defaults() { return root() instanceof Configuration c ? c.getDefaults() : null; }
    private boolean copyDefaults() { return root() instanceof MemoryConfiguration m && m.copiesDefaults(); }
    private Object getDefault(String p) { Configuration d = defaults(); return d == null ? null : d.get(full(p)); }
    private ConfigurationSection defaultSection() {
        Configuration d = defaults();
        return d != null && d.get(path, null) instanceof ConfigurationSection s ? s : null;
    }

    /** The section holding the last key of p, or null; with create, missing or non-section steps become sections. */
    private MemorySection walk(String p, boolean create) {
        MemorySection s = this;
        int start = 0, dot;
        while ((dot = p.indexOf('.', start)) >= 0) {
            String k = p.substring(start, dot);
            Object o = s.map.get(k);
            if (!(o instanceof MemorySection)) {
                if (!create) return null;
                o = new MemorySection(s, k);
                s.map.put(k, o);
            }
            s = (MemorySection) o;
            start = dot + 1;
        }
        return s;
    }

    @Override
    public Set<String> getKeys(boolean deep) {
        Set<String> out = new LinkedHashSet<>();
        ConfigurationSection ds = copyDefaults() ? defaultSection() : null;
        if (ds != null) out.addAll(ds.getKeys(deep));
        map.forEach((k, v) -> {
            out.add(k);
            if (deep && v instanceof MemorySection s) for (String sub : s.getKeys(true)) out.add(k + '.' + sub);
        });
        return out;
    }

    @Override public boolean contains(String p) { return get(p) != null; }
    @Override public boolean isSet(String p) { return copyDefaults() ? contains(p) : get(p, null) != null; }

    @Override
    public Object get(String p) {
        Object v = get(p, null);
        return v != null ? v : getDefault(p);
    }

    @Override
    public Object get(String p, Object def) {
        if (p.isEmpty()) return this;
        MemorySection s = walk(p, false);
        Object v = s == null ? null : s.map.get(last(p));
        return v != null ? v : def;
    }

    @Override
    public void set(String p, Object value) {
        MemorySection s = walk(p, value != null);
        if (s == null) return;
        String k = last(p);
        if (value == null) s.map.remove(k);
        else if (value instanceof Map<?, ?> m) s.createSection(k, m);
        else if (value instanceof MemorySection m) s.createSection(k, m.toPlain(false));
        else s.map.put(k, value);
    }

    private MemorySection createSection(String p, Map<?, ?> values) {
        MemorySection s = walk(p, true), sec = new MemorySection(s, last(p));
        s.map.put(last(p), sec);
        values.forEach((k, v) -> sec.set(String.valueOf(k), v));
        return sec;
    }

    /** String form of a scalar; null for absent values, sections, lists and maps. */
    private static String str(Object v) {
        return v == null || v instanceof ConfigurationSection || v instanceof Collection || v instanceof Map ? null : v.toString();
    }

    @Override public String getString(String p) { String s = str(get(p, null)); return s != null ? s : str(getDefault(p)); }
    @Override public String getString(String p, String def) { String s = str(get(p, null)); return s != null ? s : def; }
    @Override public boolean isString(String p) { return get(p) instanceof String; }

    private Number num(String p) { return get(p, null) instanceof Number n ? n : getDefault(p) instanceof Number d ? d : null; }
    @Override public int getInt(String p) { Number n = num(p); return n == null ? 0 : n.intValue(); }
    @Override public int getInt(String p, int def) { return get(p, null) instanceof Number n ? n.intValue() : def; }
    @Override public long getLong(String p) { Number n = num(p); return n == null ? 0L : n.longValue(); }
    @Override public long getLong(String p, long def) { return get(p, null) instanceof Number n ? n.longValue() : def; }
    @Override public double getDouble(String p) { Number n = num(p); return n == null ? 0.0 : n.doubleValue(); }
    @Override public double getDouble(String p, double def) { return get(p, null) instanceof Number n ? n.doubleValue() : def; }

    @Override
    public boolean getBoolean(String p) { return getBoolean(p, getDefault(p) instanceof Boolean b && b); }
    @Override
    public boolean getBoolean(String p, boolean def) { return get(p, null) instanceof Boolean b ? b : def; }

    @Override
    public List<?> getList(String p) { return getList(p, getDefault(p) instanceof List<?> l ? l : null); }
    @Override
    public List<?> getList(String p, List<?> def) { return get(p, null) instanceof List<?> l ? l : def; }
    @Override public boolean isList(String p) { return get(p) instanceof List; }

    /** Scalars of the list at p as strings (nulls, maps and nested lists skipped); empty when p holds no list. */
    @Override
    public List<String> getStringList(String p) {
        List<String> out = new ArrayList<>();
        List<?> l = getList(p);
        if (l != null) for (Object o : l) { String s = str(o); if (s != null) out.add(s); }
        return out;
    }

    /** The section at p; absent here but a section in the defaults, an empty section is created (as the server does). */
    @Override
    public ConfigurationSection getConfigurationSection(String p) {
        Object v = get(p, null);
        if (v != null) return v instanceof ConfigurationSection s ? s : null;
        return getDefault(p) instanceof ConfigurationSection ? createSection(p, Map.of()) : null;
    }

    @Override public boolean isConfigurationSection(String p) { return get(p) instanceof ConfigurationSection; }

    @Override
    public void addDefault(String p, Object value) {
        // When the root is not a Configuration the value is silently dropped here; the server's
        // MemorySection never reaches that case, since its root constructor throws
        // IllegalStateException unless the object is a Configuration.
        if (root() instanceof Configuration c) c.addDefault(full(p), value);
    }

    /** Nested plain maps for dumping; withDefaults merges the defaults' values underneath. */
    protected Map<String, Object> toPlain(boolean withDefaults) {
        Map<String, Object> out = new LinkedHashMap<>();
        if (withDefaults && defaultSection() instanceof MemorySection d) out.putAll(d.toPlain(false));
        map.forEach((k, v) -> out.put(k, v instanceof MemorySection s ? s.toPlain(withDefaults) : v));
        return out;
    }

    @Override
    public String toString() { return getClass().getSimpleName() + "[path='" + path + "']"; }
}
