package com.Welvedex.gChat.managers;

import com.Welvedex.gChat.GChat;
import com.Welvedex.gChat.utils.ChatColorUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Serves the texts of messages_<language>.yml from the plugin folder. messages_ru.yml is the file
 * shipped in the jar, and it is also used for a language that has no file of its own.
 */
public class MessageManager {

    private static final String DEFAULT_LANGUAGE = "ru";

    private final GChat plugin;
    /**
     * Replaced as a whole on reload, so readers on other threads see either the old or the new
     * file.
     */
    private volatile FileConfiguration messages;

    public MessageManager(GChat plugin) {
        this.plugin = plugin;
        loadMessages();
    }

    public void loadMessages() {
        String language = plugin.getConfigManager().getLanguage();
        File file = prepareFile(language);
        if (file == null) {
            plugin.getLogger().warning("Файл сообщений для языка '" + language + "' не найден, используется messages_" + DEFAULT_LANGUAGE + ".yml");
            file = prepareFile(DEFAULT_LANGUAGE);
        }
        this.messages = YamlConfiguration.loadConfiguration(file);
    }

    /**
     * A file missing from the plugin folder is saved from the jar when the jar has one. An edited
     * file on disk is never overwritten. Returns null when neither exists.
     */
    private File prepareFile(String language) {
        String name = "messages_" + language + ".yml";
        File file = new File(plugin.getDataFolder(), name);
        if (!file.exists() && isBundled(name)) plugin.saveResource(name, false);
        return file.exists() ? file : null;
    }

    private boolean isBundled(String name) {
        try (InputStream in = plugin.getResource(name)) {
            return in != null;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Colours are translated. A key with no text gives a "Message not found" notice instead of
     * null, so callers can always send the result.
     */
    public String getMessage(String key) {
        String text = messages.getString(key);
        if (text == null) return "\u00a7cMessage not found: " + key;
        return ChatColorUtils.translateColors(text, true, true, true);
    }
}
