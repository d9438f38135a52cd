// Stand-in for the Minecraft server's configuration API (org.bukkit.configuration.file); not the real software.
package org.bukkit.configuration.file;

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.MemoryConfiguration;

/** A configuration that is read from and written to text (UTF-8 files). */
public abstract class FileConfiguration extends MemoryConfiguration {
    public FileConfiguration() { }

    /** Writes saveToString() to the file, creating missing parent folders. */
    public void save(File file) throws IOException {
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null) Files.createDirectories(parent.toPath());
        Files.writeString(file.toPath(), saveToString(), StandardCharsets.UTF_8);
    }

    public void load(File file) throws FileNotFoundException, IOException, InvalidConfigurationException {
        load(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8));
    }

    /** Reads the whole reader (and closes it), then loadFromString. */
    public void load(Reader reader) throws IOException, InvalidConfigurationException {
        StringWriter w = new StringWriter();
        try (Reader r = reader) { r.transferTo(w); }
        loadFromString(w.toString());
    }

    public abstract String saveToString();

    /** Replaces this configuration's values with those parsed from the text. */
    public abstract void loadFromString(String contents) throws InvalidConfigurationException;
}
