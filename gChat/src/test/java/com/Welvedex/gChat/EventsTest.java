/*
 * Runs the plugin's lifecycle and event handling through the harness. It covers resource files and
 * language fallback on enable, and saving on disable. It also covers join, quit, death and
 * advancement announcements with their per-player opt-outs, the update check against a
 * ModrinthStandIn server, and metrics start-up. Tests compare ordered per-receiver output, and
 * several restart the server or read saved files to check what was persisted.
 */
package com.Welvedex.gChat;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.List;
import java.util.UUID;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import standin.plugins.ModrinthStandIn;

/** Enable/disable, join/quit, deaths, advancements, update check, metrics. */
class EventsTest extends ServerHarness {

    private static final String FIRST_JOIN = "[+] %s впервые на сервере!";

    /**
     * Offline-mode UUID from the name, used as the key in the saved YAML files.
     */
    private static String uuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)).toString();
    }

    @AfterEach
    void stopModrinth() {
        // Runs after every test so a ModrinthStandIn server started by an update test does not
        // carry into the next one.
        ModrinthStandIn.stop();
    }

    @Test
    void enableWritesResourcesAndRegistersCommandsChannelsAndListeners() throws Exception {
        // Enabling copies the four bundled resource files into the data folder.
        start();
        for (String f : List.of("config.yml", "broadcast.yml", "integrations.yml", "messages_ru.yml"))
            assertTrue(dataFile(f).isFile(), f);
        // One script proves the commands, the trade channel and the chat listener are all
        // registered.
        List<String> out = run("join Steve", "join Alex", "cmd Steve g", "cmd Steve trade hi", "chat Alex hello");
        assertTrue(to(out, "Steve").contains("Вы перешли в глобальный чат."), out.toString());
        assertTrue(to(out, "Alex").contains("[Торг] Steve: hi"), out.toString());
        assertNotNull(find(to(out, "Steve"), "[L] Alex » hello"), out.toString());

        // A language without its own file falls back to messages_ru.yml
        stop();
        setConfig("config.yml", "language", "en");
        // With language "en" and no messages_en.yml, start-up logs a warning, creates no such
        // file, and the Russian texts still serve.
        assertNotNull(find(start(), "WARNING Файл сообщений для языка 'en' не найден"));
        assertFalse(dataFile("messages_en.yml").exists());
        assertTrue(to(run("join Steve", "cmd Steve l"), "Steve").contains("Вы перешли в локальный чат."));
    }

    @Test
    void disableSavesSettingsAndIgnoresAndFlushesTheChatLog() throws Exception {
        start();
        run("join Steve", "join Alex", "cmd Steve settings deaths", "cmd Steve ignore Alex", "chat Steve hello log");
        // The chat log file is named after today's date in ISO form.
        File log = dataFile("logs/chat-" + LocalDate.now() + ".log");
        assertFalse(log.exists(), "the log is flushed on a 5 s timer, not yet");
        // Drop what the commands wrote at once, so only the disable can write them again
        assertTrue(dataFile("player_settings.yml").delete() && dataFile("ignores.yml").delete());
        stop();
        YamlConfiguration settings = YamlConfiguration.loadConfiguration(dataFile("player_settings.yml"));
        // The getBoolean defaults are the opposite of the expected values, so a missing key fails
        // the check.
        assertFalse(settings.getBoolean(uuid("Steve") + ".show-deaths", true));
        // Alex never changed a setting, yet disable still writes his entry with show-deaths true.
        assertTrue(settings.getBoolean(uuid("Alex") + ".show-deaths", false));
        YamlConfiguration ignores = YamlConfiguration.loadConfiguration(dataFile("ignores.yml"));
        assertEquals(List.of(uuid("Alex")), ignores.getStringList(uuid("Steve")));
        // Disable flushes the buffered chat log before the five-second timer would.
        assertTrue(Files.readString(log.toPath()).contains("[LOCAL] Steve: hello log"));
    }

    @Test
    void joinFirstJoinAndQuitMessagesSkipPlayersWithJoinQuitOff() throws Exception {
        start();
        // Alex switches join/quit messages off, then Steve quits and rejoins.
        List<String> out = run("join Steve", "join Alex", "cmd Alex settings joinquit", "quit Steve", "join Steve");
        // Steve misses Alex's later opt-out notice and his own quit, since he was offline then.
        // Alex, after opting out, sees neither Steve's quit nor his rejoin.
        assertEquals(List.of(String.format(FIRST_JOIN, "Steve"), String.format(FIRST_JOIN, "Alex"), "[+] Steve"), to(out, "Steve"));
        assertEquals(List.of(String.format(FIRST_JOIN, "Alex"), "Отображение входов/выходов выключено."), to(out, "Alex"));
        assertEquals(List.of(String.format(FIRST_JOIN, "Steve"), String.format(FIRST_JOIN, "Alex"), "[-] Steve", "[+] Steve"), to(out, "CONSOLE"));
        // The vanilla join and leave texts are suppressed.
        assertNull(find(out, "joined the game"));
        assertNull(find(out, "left the game"));
    }

    @Test
    void joinMessagesFallBackFromGroupToDefaultToTopKey() throws Exception {
        // Sets a default join message and a silent vip quit, so each fallback step in the expected
        // list below is reached.
        setConfig("config.yml", "join-messages.default", "&7D %player_name%", "quit-messages.vip", "none");
        start("LuckPerms");
        run("lp Vip group vip", "lp Adm group admin", "lp Bob group builder");
        List<String> out = run("join Vip", "join Adm", "join Bob", "quit Adm", "quit Bob", "quit Vip", "join Adm", "join Bob");
        assertEquals(List.of(
                "[+] VIP Vip впервые на сервере!",        // first-join-messages.vip
                String.format(FIRST_JOIN, "Adm"),          // no admin, no default: first-join-message
                String.format(FIRST_JOIN, "Bob"),
                "[-] Администратор Adm вышел",             // quit-messages.admin
                "[-] Bob",                                 // no default in quit-messages: quit-message
                "[+] Администратор Adm зашёл на сервер",   // join-messages.admin
                "D Bob"), to(out, "CONSOLE"));         // no builder: join-messages.default; vip quit "none" is silent
    }

    @Test
    void deathMessagesPreferPlayerKillThenMobThenCauseThenOther() throws Exception {
        setConfig("config.yml", "death-messages.causes.ENTITY_ATTACK", "&7%player% hit");
        start();
        run("join Steve", "join Alex");
        // Alex opts out first; then Steve dies five ways: killed by Alex, by a zombie named Bob,
        // by a fall, by magic, and with no cause.
        List<String> out = run("cmd Alex settings deaths",
                "die Steve by Alex", "die Steve mob ZOMBIE Bob", "die Steve cause FALL", "die Steve cause MAGIC", "die Steve");
        List<String> console = to(out, "CONSOLE");
        assertEquals(5, console.size(), out.toString());
        // A player kill shows either of two wordings. The custom ENTITY_ATTACK text is not used,
        // because a player kill takes precedence over the cause.
        assertTrue(List.of("☠ Steve убит игроком Alex", "☠ Alex одолел Steve").contains(console.get(0)), console.get(0));
        // A mob kill names the mob. FALL has its own text, while MAGIC and no cause share the
        // generic one.
        assertEquals(List.of("☠ Steve погиб от Bob", "☠ Steve разбился", "☠ Steve погиб", "☠ Steve погиб"), console.subList(1, 5));
        assertEquals(console, to(out, "Steve"));
        assertEquals(List.of("Отображение смертей выключено."), to(out, "Alex"));
        assertNull(find(out, "was slain by"), "vanilla message hidden");
    }

    @Test
    void advancementsAreTranslatableAndReplaceTheVanillaAnnouncement() throws Exception {
        start();
        run("join Steve", "join Alex");
        List<String> out = run("cmd Alex settings advancements",
                "advance Steve minecraft:story/mine_stone TASK Xyz | Qwe",
                "advance Steve minecraft:husbandry/obtain_netherite_hoe CHALLENGE",
                "advance Steve minecraft:recipes/misc/stick TASK Stick",
                "advance Steve mypack:quests/cave GOAL Cave",
                "advance Steve minecraft:story/smelt_iron GOAL/quiet Iron",
                "move Steve nether 0 64 0",
                "advance Steve minecraft:story/enter_the_nether GOAL Nth");
        List<String> steve = to(out, "Steve");
        // Only three of the six advancements are announced: the recipe one, the custom-namespace
        // one and the one marked quiet are skipped. Titles come from translations, not the names
        // given; an unknown key shows as the raw key.
        assertEquals(List.of(
                "Steve has made the advancement Stone Age {hover: Stone Age\\nMine stone with your new pickaxe}",
                "Steve has completed the challenge advancements.husbandry.netherite_hoe.title {hover: advancements.husbandry.netherite_hoe.title\\nadvancements.husbandry.netherite_hoe.description}",
                "Steve has reached the goal We Need to Go Deeper {hover: We Need to Go Deeper\\nBuild, light and enter a Nether Portal}"), steve);
        assertNotNull(find(out, "the challenge §5advancements.husbandry"), "challenge titles dark purple");
        assertNotNull(find(out, "the advancement §aStone Age"), "others green");
        assertEquals(List.of("Отображение достижений выключено."), to(out, "Alex"));
        assertTrue(to(out, "CONSOLE").contains("[Advancement] Steve -> minecraft:story/mine_stone"));
        assertNull(find(out, "[Xyz]"), "vanilla announcement off");
        // The vanilla announcement is also off in the nether, a world loaded after enable.
        assertNull(find(out, "[Nth]"), "vanilla announcement off in a world loaded later");
    }

    private List<String> startWithModrinth(String latest) throws Exception {
        // Port 0 lets the ModrinthStandIn server take any free port, and the API URL is then
        // pointed at that port.
        ModrinthStandIn.start(0, latest);
        checkUpdates = true;
        setConfig("config.yml", "update-checker.api-url", "http://127.0.0.1:" + ModrinthStandIn.port() + "/v2");
        return start();
    }

    @Test
    void updateCheckWarnsConsoleAndAdminsOfANewerVersion() throws Exception {
        List<String> started = startWithModrinth("1.0.10");
        assertNotNull(find(started, "WARNING A new version of gChat is available!"), started.toString());
        // The numeric comparison treats 1.0.10 as newer than 1.0.0.
        assertNotNull(find(started, "WARNING Current: 1.0.0 | Latest: 1.0.10"));
        List<String> out = run("op Steve", "join Steve", "join Alex");
        assertTrue(to(out, "Steve").contains("[gChat] A new version of gChat is available: 1.0.10"), out.toString());
        assertNull(find(to(out, "Alex"), "new version"));
    }

    @Test
    void updateCheckIsSilentForTheSameOrAnOlderVersion() throws Exception {
        // "1.0" counts as equal to 1.0.0 and "0.10.0" as older, so no warning and no admin notice
        // appear.
        for (String latest : List.of("1.0.0", "1.0", "0.10.0")) {
            List<String> started = startWithModrinth(latest);
            started.addAll(run("op Steve", "join Steve"));
            assertNull(find(started, "new version"), latest + ": " + started);
            assertNull(find(started, "WARNING"), latest + ": " + started);
            stop();
        }
    }

    @Test
    void metricsStartOnEnable() throws Exception {
        assertNotNull(find(start(), "INFO bStats метрики успешно подключены!"));
        // The bStats config file appearing under plugins shows that metrics really ran.
        assertTrue(dir.resolve("plugins/bStats/config.yml").toFile().isFile(), "bStats Metrics ran");
    }
}
