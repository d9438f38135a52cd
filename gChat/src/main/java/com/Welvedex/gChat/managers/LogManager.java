/*
 * Buffers chat log lines in a lock-free queue and appends them in batches to a daily file under
 * the logs folder. The constructor reads config, schedules an async pass that deletes old logs,
 * and starts an async timer that flushes the queue every 100 ticks. onDisable cancels that timer
 * and does a final flush. Each queued line carries the time it was logged, while the file it lands
 * in is picked by the date at flush time.
 */
package com.Welvedex.gChat.managers;

import com.Welvedex.gChat.GChat;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.bukkit.Bukkit;

public class LogManager {

    private final GChat plugin;
    private final File logFolder;

    private static final DateTimeFormatter DATE_FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd");

    /**
     * Volatile so a reload on one thread is seen by log callers on other threads.
     */
    private volatile DateTimeFormatter timeFormatter;
    private final ConcurrentLinkedQueue<String> logQueue = new ConcurrentLinkedQueue<>();

    private volatile boolean loggingEnabled = true;
    private int flushTaskId = -1;

    public LogManager(GChat plugin) {
        this.plugin = plugin;
        this.logFolder = new File(plugin.getDataFolder(), "logs");

        if (!logFolder.exists()) {
            logFolder.mkdirs();
        }
        reloadFormatter();
        cleanupOldLogs();
        startLogWriterTask();
    }

    public void reloadFormatter() {
        this.loggingEnabled = plugin.getConfig().getBoolean("logging.enabled", true);

        // The default pattern quotes the brackets, so 14:05:09 formats as "[14:05:09] " with a
        // trailing space that separates it from the message.
        String timePattern = plugin.getConfig().getString("logging.timestamp-format", "'['HH:mm:ss']' ");
        try {
            this.timeFormatter = DateTimeFormatter.ofPattern(timePattern);
        } catch (IllegalArgumentException e) {
            plugin.getLogger().warning("Некорректный формат времени в logging.timestamp-format, используется стандартный [HH:mm:ss] ");
            this.timeFormatter = DateTimeFormatter.ofPattern("'['HH:mm:ss']' ");
        }
    }

    /**
     * While logging is disabled, messages are dropped rather than queued.
     */
    public void log(String message) {
        if (!loggingEnabled) return;

        String timeStr = LocalTime.now().format(timeFormatter);
        logQueue.add(timeStr + message);
    }

    private void startLogWriterTask() {
        // Delay and period are both 100 ticks; the task id is kept so onDisable can cancel it.
        this.flushTaskId = Bukkit.getScheduler().runTaskTimerAsynchronously(plugin, this::flushLogs, 100L, 100L).getTaskId();
    }

    // Synchronized, so the last flush on disable waits for a timer flush that is still writing.
    public synchronized void flushLogs() {
        if (logQueue.isEmpty()) return;

        String dateStr = LocalDate.now().format(DATE_FORMATTER);
        // File name is "chat-" plus the yyyy-MM-dd date and ".log", opened in append mode so each
        // flush adds to that day's file.
        File file = new File(logFolder, "chat-" + dateStr + ".log");

        try (BufferedWriter writer = new BufferedWriter(new FileWriter(file, true))) {
            String line;
            // Polls until the queue is empty, so lines added while this loop runs are written in
            // the same pass.
            while ((line = logQueue.poll()) != null) {
                writer.write(line);
                writer.newLine();
            }
        } catch (IOException e) {
            plugin.getLogger().warning("Не удалось записать лог: " + e.getMessage());
        }
    }

    public void onDisable() {
        if (flushTaskId != -1) {
            Bukkit.getScheduler().cancelTask(flushTaskId);
            flushTaskId = -1;
        }
        flushLogs();
    }


    private void cleanupOldLogs() {
        if (!plugin.getConfig().getBoolean("logging.auto-delete.enabled", true)) return;

        int keepLogsDays = plugin.getConfig().getInt("logging.auto-delete.days", 30);

        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            File[] files = logFolder.listFiles((dir, name) -> name.startsWith("chat-") && name.endsWith(".log"));
            if (files == null) return;

            // The long cast keeps the product from overflowing int: 30 days is 2,592,000,000 ms,
            // beyond int's 2,147,483,647.
            long cutoffTime = System.currentTimeMillis() - ((long) keepLogsDays * 24 * 60 * 60 * 1000);

            for (File file : files) {
                // Age is judged by the file's last-modified time, not by the date in its name.
                if (file.lastModified() < cutoffTime) {
                    if (file.delete()) {
                        plugin.getLogger().info("Удален старый лог-файл: " + file.getName());
                    }
                }
            }
        });
    }
}
