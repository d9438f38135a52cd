package com.Welvedex.gChat;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/**
 * Boots the plug-in on the stand-in server as the start command does (its plugin.yml and default
 * resources, from target/classes), in a server folder of its own, and collects what it prints.
 */
public abstract class ServerHarness {

    @TempDir
    protected Path dir;
    protected StandInServer server;
    protected GChat plugin;
    /** Off unless a test turns it on, so no run asks the public API. */
    protected boolean checkUpdates = false;
    private final List<String> output = new CopyOnWriteArrayList<>();

    /** Sets keys in the data folder's copy of a default resource (config.yml, broadcast.yml ...), before start(). */
    protected void setConfig(String file, Object... keysAndValues) throws IOException {
        File target = dataFile(file);
        YamlConfiguration yaml = target.exists() ? YamlConfiguration.loadConfiguration(target)
                : YamlConfiguration.loadConfiguration(new InputStreamReader(GChat.class.getResourceAsStream("/" + file), StandardCharsets.UTF_8));
        for (int i = 0; i < keysAndValues.length; i += 2) yaml.set((String) keysAndValues[i], keysAndValues[i + 1]);
        yaml.save(target);
    }

    protected File dataFile(String name) {
        return new File(dir.toFile(), "plugins/gChat/" + name);
    }

    /** Starts the server with the named stand-in plug-ins and enables the plug-in. */
    protected List<String> start(String... standIns) throws Exception {
        setConfig("config.yml", "update-checker.enabled", checkUpdates);
        output.clear();
        server = new StandInServer(dir, output::add);
        server.addStandIns(Arrays.asList(standIns));
        plugin = (GChat) server.loadPlugin(Path.of(GChat.class.getProtectionDomain().getCodeSource().getLocation().toURI()));
        return new ArrayList<>(output);
    }

    /** Disables the plug-in as the server does at its end and returns what that printed. */
    protected List<String> stop() {
        output.clear();
        if (server != null) server.stop();
        server = null;
        return new ArrayList<>(output);
    }

    @AfterEach
    void stopServer() {
        stop();
    }

    /** Runs console lines and returns what they printed. */
    protected List<String> run(String... lines) {
        output.clear();
        for (String line : lines) server.line(line);
        return new ArrayList<>(output);
    }

    /** What the named receiver got, without its "[name] " mark and without colour codes. */
    protected static List<String> to(List<String> lines, String receiver) {
        List<String> result = new ArrayList<>();
        for (String line : lines) {
            if (line.startsWith("[" + receiver + "] ")) result.add(plain(line.substring(receiver.length() + 3)));
        }
        return result;
    }

    protected static String plain(String text) {
        return text.replaceAll("§.", "");
    }

    /** The first of the lines that contains the text, or null. */
    protected static String find(List<String> lines, String text) {
        return lines.stream().filter(l -> l.contains(text)).findFirst().orElse(null);
    }
}
