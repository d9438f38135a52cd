// Stand-in for the Minecraft server's configuration API (org.bukkit.configuration.file); not the real software.
package org.bukkit.configuration.file;

import java.io.*;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.bukkit.configuration.InvalidConfigurationException;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.error.YAMLException;

/** YAML text via SnakeYAML: block style, 2-space indent, unicode kept. */
public class YamlConfiguration extends FileConfiguration {
    private static final Logger LOGGER = Logger.getLogger(YamlConfiguration.class.getName());
    private final YamlConfigurationOptions options = new YamlConfigurationOptions();

    public YamlConfiguration() { }

    public YamlConfigurationOptions options() { return options; }

    @Override
    protected boolean copiesDefaults() { return options.copyDefaults(); }

    @Override
    public String saveToString() {
        DumperOptions o = new DumperOptions();
        o.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        o.setIndent(2);
        o.setAllowUnicode(true);
        o.setSplitLines(false);
        Map<String, Object> data = toPlain(options.copyDefaults());
        String body = data.isEmpty() ? "" : new Yaml(o).dump(data);
        StringBuilder out = new StringBuilder();
        String header = options.header();
        if (header != null && !header.isEmpty()) {
            for (String line : header.split("\r?\n")) out.append(line.isEmpty() ? "#" : "# " + line).append('\n');
            if (!body.isEmpty()) out.append('\n');
        }
        return out.append(body).toString();
    }

    @Override
    public void loadFromString(String contents) throws InvalidConfigurationException {
        if (contents.startsWith("\uFEFF")) contents = contents.substring(1);
        LoaderOptions lo = new LoaderOptions();
        lo.setCodePointLimit(Integer.MAX_VALUE);
        lo.setMaxAliasesForCollections(Integer.MAX_VALUE);
        Object data;
        try {
            data = new Yaml(new SafeConstructor(lo)).load(contents);
        } catch (YAMLException e) {
            throw new InvalidConfigurationException(e);
        }
        if (data != null && !(data instanceof Map)) throw new InvalidConfigurationException("Top level is not a Map.");
        map.clear();
        if (data != null) ((Map<?, ?>) data).forEach((k, v) -> set(String.valueOf(k), v));
        // Leading "#" lines followed by a blank line (or the end) are the header.
        StringBuilder header = new StringBuilder();
        for (String line : contents.split("\r?\n", -1)) {
            String t = line.trim();
            if (t.isEmpty()) { if (header.length() > 0) options.header(header.toString().stripTrailing()); break; }
            if (!t.startsWith("#")) break;
            header.append(t.startsWith("# ") ? t.substring(2) : t.substring(1)).append('\n');
        }
    }

    /** Loads the file; a missing file gives an empty config, an unreadable or invalid one is logged and gives an empty config. */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            config.load(file);
        } catch (FileNotFoundException ignored) {
            // no file yet: empty configuration
        } catch (IOException | InvalidConfigurationException e) {
            LOGGER.log(Level.SEVERE, "Cannot load " + file, e);
        }
        return config;
    }

    /** Loads from the reader (closing it); errors are logged and give an empty config. */
    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            config.load(reader);
        } catch (IOException | InvalidConfigurationException e) {
            LOGGER.log(Level.SEVERE, "Cannot load configuration from stream", e);
        }
        return config;
    }
}
