package com.Welvedex.gChat.utils;

import com.Welvedex.gChat.GChat;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;

/**
 * Asks the Modrinth API for the project's versions and compares the newest with the plugin's own
 * version. The base address comes from update-checker.api-url, so it can point at a mirror.
 */
public class UpdateChecker {

    private static final String DEFAULT_API_URL = "https://api.modrinth.com/v2";
    /**
     * Modrinth lists versions newest first, so the first version_number is the latest.
     */
    private static final Pattern VERSION_PATTERN = Pattern.compile("\"version_number\"\\s*:\\s*\"([^\"]+)\"");
    private static final Pattern NUMBER_PATTERN = Pattern.compile("\\d+");

    private final GChat plugin;
    private final String projectId;

    private volatile String latestVersion;
    private volatile boolean updateAvailable = false;

    public UpdateChecker(GChat plugin, String projectId) {
        this.plugin = plugin;
        this.projectId = projectId;
    }

    /**
     * The request runs off the main thread; the callback runs back on it, with true only when the
     * latest version is newer. A failed request is logged and reported as false.
     */
    public void checkForUpdates(Consumer<Boolean> callback) {
        String apiUrl = plugin.getConfig().getString("update-checker.api-url", DEFAULT_API_URL);
        String currentVersion = plugin.getDescription().getVersion();
        String url = apiUrl.replaceAll("/+$", "") + "/project/" + projectId + "/version";

        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            boolean newer = false;
            try {
                HttpClient client = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build();
                HttpRequest request = HttpRequest.newBuilder(URI.create(url))
                        .timeout(Duration.ofSeconds(10))
                        .header("User-Agent", "gChat/" + currentVersion)
                        .GET().build();
                HttpResponse<String> response = client.send(request, HttpResponse.BodyHandlers.ofString());

                if (response.statusCode() != 200) {
                    plugin.getLogger().warning("Не удалось проверить обновления: HTTP " + response.statusCode());
                } else {
                    Matcher matcher = VERSION_PATTERN.matcher(response.body());
                    if (matcher.find()) {
                        latestVersion = matcher.group(1);
                        newer = isNewer(latestVersion, currentVersion);
                    }
                }
            } catch (Exception e) {
                plugin.getLogger().warning("Не удалось проверить обновления: " + e);
            }

            boolean result = newer;
            // A plugin disabled meanwhile may no longer schedule tasks.
            if (!plugin.isEnabled()) return;
            Bukkit.getScheduler().runTask(plugin, () -> {
                updateAvailable = result;
                callback.accept(result);
            });
        });
    }

    /**
     * Compares the numbers in both versions from left to right, so "1.10" is newer than "1.9" and
     * "1.2" equals "1.2.0". Suffixes such as "-SNAPSHOT" do not count.
     */
    private static boolean isNewer(String latest, String current) {
        long[] l = NUMBER_PATTERN.matcher(latest).results().mapToLong(r -> Long.parseLong(r.group())).toArray();
        long[] c = NUMBER_PATTERN.matcher(current).results().mapToLong(r -> Long.parseLong(r.group())).toArray();
        for (int i = 0; i < Math.max(l.length, c.length); i++) {
            long a = i < l.length ? l[i] : 0;
            long b = i < c.length ? c[i] : 0;
            if (a != b) return a > b;
        }
        return false;
    }

    public boolean isUpdateAvailable() {
        return updateAvailable;
    }

    public String getLatestVersion() {
        return latestVersion;
    }
}
