/*
 * Integration tests that run gChat inside ServerHarness: each test writes config values, starts
 * the server, issues scripted steps such as join, move, chat, cmd, perm and wait, and asserts on
 * the output lines, which name the receiving player, world or console in brackets. The helpers
 * below narrow those lines to plain chat, non-bubble output, notices or the coloured message body,
 * and mask seconds that depend on the clock.
 */
package com.Welvedex.gChat;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Local and global chat, moderation, mentions, showcase, colours, bubbles, log. */
class ChatTest extends ServerHarness {

    /**
     * The suffix on other players' copies of Steve's chat lines: a hover with his name and group,
     * and a click that suggests /msg to him. The showcase test swaps in Alex's name.
     */
    private static final String HOVER = " {hover: Steve\\nГруппа: default\\nНажмите, чтобы написать в ЛС} {click: SUGGEST_COMMAND /msg Steve }";
    /**
     * Sent to a local-chat sender when nobody heard the message.
     */
    private static final String SILENT = "Вас никто не услышал.";

    /** Starts with the message cooldown off (the chats here follow each other at once) and Steve and Alex online. */
    private void boot(Object... config) throws Exception {
        setConfig("config.yml", "message-cooldown.enabled", false);
        if (config.length > 0) setConfig("config.yml", config);
        start();
        run("join Steve", "join Alex");
    }

    /** The plain chat lines (those of the "»" format) the player received, without their hover and click. */
    private static List<String> chat(List<String> lines, String who) {
        // Only lines with the » separator are chat; the regex cuts from the first hover tag, and
        // any spaces before it, to the end of the line.
        return to(lines, who).stream().filter(l -> l.contains("»")).map(l -> l.replaceAll(" *\\{hover.*", "")).toList();
    }

    /** What the player received, without chat bubbles riding it. */
    private static List<String> got(List<String> lines, String who) {
        // Bubble lines arrive as "(passenger ...)" on the player who carries the bubble.
        return to(lines, who).stream().filter(l -> !l.startsWith("(passenger")).toList();
    }

    /** The sounds and action bars the player received. */
    private static List<String> notices(List<String> lines, String who) {
        return to(lines, who).stream().filter(l -> l.startsWith("(sound") || l.startsWith("(action bar")).toList();
    }

    /** The lines with the seconds of a cooldown notice as "N", as they depend on the clock. */
    private static List<String> secs(List<String> lines) {
        // Example: "12 сек." becomes "N сек.".
        return lines.stream().map(l -> l.replaceAll("\\d+ сек\\.", "N сек.")).toList();
    }

    /** The message part, with its colour codes, of the first chat line the player received. */
    private static String colored(List<String> lines, String who) {
        // A chat line starts with the recipient tag, then "§f§8[" from the mode bracket; the body
        // runs from after "» " to the first hover tag or the line end.
        String line = find(lines, "[" + who + "] §f§8[");
        assertNotNull(line, who + " got no chat line in " + lines);
        int hover = line.indexOf(" {hover:");
        return line.substring(line.indexOf("» ") + 2, hover < 0 ? line.length() : hover);
    }

    @Test
    void localChatGoesToTheSameWorldWithinTheRadius() throws Exception {
        // The format shows the world name; with radius 10, the two moves along x, 0.1 block apart,
        // fall on either side of the edge.
        boot("default-format", "%gchat_format% [%player_world%] %player_name% » %message%", "local-chat.radius", 10);
        List<String> out = run("move Alex world 10.5 64 0.5", "chat Steve hello");
        assertEquals(List.of("[L] [world] Steve » hello" + HOVER), to(out, "Alex"));
        // Steve gets his own line and no silent notice, since Alex heard him.
        assertEquals(List.of("[L] [world] Steve » hello" + HOVER), got(out, "Steve"), "no notice when someone heard");
        assertNotNull(find(out, "[LOG Server] INFO [LOCAL] Steve: hello"));

        out = run("move Alex world 10.6 64 0.5", "chat Steve out of range");
        assertEquals(List.of(), to(out, "Alex"));
        assertEquals(List.of("[L] [world] Steve » out of range" + HOVER, SILENT), got(out, "Steve"));

        // Another world is out of range at any distance; Alex then chats in the nether, and her
        // line names that world.
        out = run("move Alex nether 0.5 64 0.5", "chat Steve other world");
        assertEquals(List.of(), to(out, "Alex"));
        assertEquals(SILENT, to(out, "Steve").get(1));
        out = run("chat Alex in the nether");
        assertNotNull(find(to(out, "Alex"), "[L] [nether] Alex » in the nether"));
    }

    @Test
    void globalChatByPrefixRespectsSettingAndIgnore() throws Exception {
        boot();
        // A leading "!" sends one message to global chat, heard across worlds, with the prefix
        // removed from the text.
        List<String> out = run("move Alex nether 0 64 0", "chat Steve !hi all");
        assertEquals(List.of("[G] Steve » hi all"), chat(out, "Alex"));
        assertNotNull(find(out, "INFO [GLOBAL] Steve: hi all"));
        // The next unprefixed message is local again, so Alex in the nether misses it and Steve
        // gets the silent notice.
        out = run("chat Steve back to local");
        assertEquals(List.of(), to(out, "Alex"), "\"!\" must not change the mode");
        assertEquals(SILENT, to(out, "Steve").get(1));
        assertEquals(List.of(), run("chat Steve !"), "a bare \"!\" is dropped");

        // The first settings toggle turns Alex's global chat off: Steve's global line skips her,
        // and her own global message is refused with a hint.
        out = run("cmd Alex settings global", "chat Steve !not for Alex", "chat Alex !from Alex");
        assertEquals(List.of("[G] Steve » not for Alex"), chat(out, "Steve"));
        assertEquals(List.of("Глобальный чат выключен.", "У вас выключен глобальный чат. Включите его: /settings global"), got(out, "Alex"));

        // The second toggle turns global back on; the ignore then hides Steve's global and local
        // lines alike, and Alex no longer counts as a listener.
        out = run("cmd Alex settings global", "cmd Alex ignore Steve", "chat Steve !ignored", "move Alex world 0 64 0", "chat Steve ignored locally");
        assertEquals(List.of(), chat(out, "Alex"));
        assertEquals(SILENT, got(out, "Steve").get(got(out, "Steve").size() - 1), "an ignoring player does not count as a listener");
    }

    @Test
    void filtersRunInOrderAndEachBypassLetsItsCheckPass() throws Exception {
        // Length is capped at 20, and a regex mask for digit groups is added to the built-in
        // filters.
        boot("max-message-length", 20, "filter.regex-enabled", true, "filter.regex-patterns", List.of("\\d{3}-\\d{4}"));
        // Only Steve holds the alerts permission. Alex sends caps, a short shout, an IP, a link
        // split by a zero-width space, a bad word split by a colour code, a Cyrillic bad word, the
        // regex match, three bad words and an overlong text.
        List<String> out = run("perm Steve gchat.alerts",
                "chat Alex HELLO WORLD", "chat Alex HEY", "chat Alex see 10.0.0.1", "chat Alex go to exam\u200Bple.com",
                "chat Alex a BAD&cword here", "chat Alex это Плохоеслово тут", "chat Alex call 555-1234", "chat Alex badword badword badword", "chat Alex this text is far too long");
        // "badword badword badword" is 23 characters but 11 once masked, so it passes the limit of
        // 20; the last message, at 25 characters, does not.
        assertEquals(List.of("[L] Alex » hello world", "[L] Alex » HEY", "[L] Alex » a *** here", "[L] Alex » это *** тут", "[L] Alex » call ***", "[L] Alex » *** *** ***"),
                chat(out, "Steve"), "caps lowered from 5 letters on, words masked through colour codes, length after masking");
        assertEquals(List.of("IP-адреса в чате запрещены.", "Ссылки в чате запрещены.", "Сообщение слишком длинное (максимум 20 символов)."),
                got(out, "Alex").stream().filter(l -> !l.contains("»")).toList());
        // The link alert reaches Steve, who holds the permission, and not Alex.
        assertTrue(to(out, "Steve").contains("[Фильтр] Alex (ссылка): go to exam\u200Bple.com"), "links alert gchat.alerts holders");
        assertEquals(List.of(), to(out, "Alex").stream().filter(l -> l.startsWith("[Фильтр]")).toList());

        // Bob's link bypass lets the IP through as well as the link, yet the bad word is still
        // masked.
        out = run("join Bob", "perm Bob gchat.bypass.caps", "perm Bob gchat.link.bypass", "perm Bob gchat.bypass.length",
                "chat Bob HELLO 10.0.0.1 EXAMPLE.COM BADWORD");
        assertEquals(List.of("[L] Bob » HELLO 10.0.0.1 EXAMPLE.COM ***"), chat(out, "Steve"), "caps, IP, link and length bypassed, words still masked");
        // Carl's filter bypass covers caps, IP and words, but a link is still refused.
        run("join Carl", "perm Carl gchat.bypass.filter");
        out = run("chat Carl LOUD 1.2.3.4 BADWORD", "chat Carl see example.com");
        assertEquals(List.of("[L] Carl » LOUD 1.2.3.4 BADWORD"), chat(out, "Steve"), "the filter bypass skips caps, IP and words");
        assertEquals(List.of("Ссылки в чате запрещены."), got(out, "Carl").stream().filter(l -> !l.contains("»")).toList(), "but not links");
    }

    @Test
    void badWordInBlockModeStopsTheMessageAndAlerts() throws Exception {
        // In block mode a bad word stops the whole message instead of being masked.
        boot("filter.block-message", true);
        List<String> out = run("op Steve", "chat Alex you BADWORD", "chat Alex это Плохоеслово", "chat Steve op says badword");
        // Lines naming Steve carry his chat, so dropping them leaves only Alex's refusals.
        assertEquals(List.of("Ваше сообщение содержит запрещённые слова.", "Ваше сообщение содержит запрещённые слова."), to(out, "Alex").stream().filter(l -> !l.contains("Steve")).toList());
        assertEquals(List.of("[Фильтр] Alex (запрещённое слово): you BADWORD", "[Фильтр] Alex (запрещённое слово): это Плохоеслово", "[L] Steve » op says badword"),
                got(out, "Steve").stream().map(l -> l.replaceAll(" \\{hover.*", "")).toList());
    }

    @Test
    void cooldownAndDuplicateBlockWithTheirBypass() throws Exception {
        // Started without boot, so the default message cooldown is on: Alex's second message is
        // refused, while Steve's bypass also lets a duplicate differing only in case through.
        start();
        List<String> out = run("join Steve", "join Alex", "chat Alex one", "chat Alex two", "perm Steve gchat.bypass.cooldown", "chat Steve a", "chat Steve A");
        assertEquals(List.of("[L] Alex » one", "[L] Steve » a", "[L] Steve » A"), chat(out, "Alex"), "the bypass skips cooldown and duplicates");
        assertTrue(secs(to(out, "Alex")).contains("Подождите N сек. перед следующим сообщением."));
        stop();
        boot();
        // "ONE" repeats "one" ignoring case and is refused; "one" after "two" passes because only
        // the previous message is compared.
        out = run("chat Alex one", "chat Alex ONE", "chat Alex two", "chat Alex one");
        assertEquals(List.of("[L] Alex » one", "[L] Alex » two", "[L] Alex » one"), chat(out, "Steve"));
        assertEquals("Не повторяйте одно и то же сообщение.", got(out, "Alex").get(1), "only the last message counts, in any case");
    }

    @Test
    void mentionsHighlightSoundActionBarCooldownAndEveryone() throws Exception {
        boot();
        // A message without a mention does not start the mention cooldown.
        run("join Bob", "chat Steve no mention");
        // Only an online name is highlighted, and @Nobody stays plain; Alex alone gets the sound
        // and action bar.
        List<String> out = run("chat Steve hi @Alex and @Nobody");
        assertEquals("§f§fhi §e@Alex§f and @Nobody", colored(out, "Bob"));
        assertEquals(List.of("(sound) minecraft:entity.experience_orb.pickup 1.0 1.5", "(action bar) Вас упомянул Steve"),
                notices(out, "Alex"));
        assertEquals(List.of(), notices(out, "Bob"));

        // Within the mention cooldown the message still goes out, without highlight or notices,
        // and Steve is told to wait.
        out = run("chat Steve again @Alex");
        assertEquals("Упоминать игроков можно через N сек.", secs(to(out, "Steve")).get(0));
        assertEquals("§f§fagain @Alex", colored(out, "Alex"));
        assertEquals(List.of(), notices(out, "Alex"));

        // Each player's sound setting governs their own mentions: pling for Alex, none for Steve,
        // who still gets the action bar.
        out = run("cmd Alex settings sound pling", "cmd Steve settings sound none", "chat Bob yo @Alex @Steve");
        assertNotNull(find(out, "[Alex] (sound) minecraft:block.note_block.pling 1.0 1.5"));
        assertNull(find(out, "[Steve] (sound)"));
        assertNotNull(find(out, "[Steve] (action bar) §eВас упомянул Bob"));

        // Carl is op, so @EVERYONE in any case is highlighted and pings every other player once;
        // Bob lacks the right, so his @everyone adds no second notice.
        out = run("join Carl", "op Carl", "chat Carl @EVERYONE look", "chat Bob @everyone too");
        assertEquals("§f§c§l@everyone§f look", colored(out, "Steve"));
        for (String p : List.of("Steve", "Alex", "Bob"))
            assertEquals(List.of("(sound) minecraft:block.note_block.pling 1.0 1.0", "(action bar) Внимание! Общее упоминание от Carl"),
                    notices(out, p), p);
        assertEquals(List.of(), notices(out, "Carl"), "not the sender, and Bob may not ping everyone");

        stop();
        boot("player-mentions.prefix", "$");
        assertEquals("§f§fpay $Nobody now", colored(run("chat Steve pay $Nobody now"), "Alex"), "a name that is not online stays as typed");
    }

    @Test
    void showcaseHoversCooldownsAndEmptyHand() throws Exception {
        boot();
        // Showing an empty hand is refused, and nothing reaches Steve.
        List<String> out = run("chat Alex look [item]");
        assertEquals(List.of("У вас в руке ничего нет!"), to(out, "Alex"));
        assertEquals(List.of(), to(out, "Steve"));

        // The three markers become bracketed labels, each with its own hover: the item name and
        // lore, the inventory and the ender chest.
        out = run("hand Alex diamond_sword* 1 Excalibur | Sharp", "give Alex dirt 5", "ender Alex stone 3", "chat Alex see [item] [inv] [ender]");
        assertEquals("[L] Alex » see [1x Excalibur] [Инвентарь Alex] [Эндерчест Alex]" + HOVER.replace("Steve", "Alex")
                + " {hover: Excalibur\\nSharp} {hover: Инвентарь:\\n- Dirt x5\\n- Diamond Sword x1} {hover: Эндерчест:\\n- Stone x3}",
                to(out, "Steve").get(0));
        assertNotNull(find(out, ") §fsee [item] [inv] [ender]"), "the bubble shows the markers as typed");

        // Within their cooldowns each marker gets its own notice and is dropped from the line,
        // while the rest of the text is sent.
        out = run("chat Alex again [item] [inv] [ender]");
        assertEquals(List.of("Показать предмет можно через N сек.", "Показать инвентарь можно через N сек.",
                "Показать эндерчест можно через N сек."), secs(to(out, "Alex")).subList(0, 3));
        assertEquals(List.of("[L] Alex » again"), chat(out, "Steve"));

        // Alex's cooldown does not hold up Steve's showcase, and the label shows the stack count.
        out = run("hand Steve golden_apple* 2", "chat Steve [item]");
        assertNotNull(find(to(out, "Alex"), "[2x Golden Apple]"));
        assertNotNull(find(to(out, "Alex"), "{hover: Golden Apple\\n(Зачаровано)}"));
    }

    @Test
    void colourCodesFollowPermissionsAndThemeColoursOnlyTheSendersCopy() throws Exception {
        boot();
        // Bob may use only & codes; Carl may use hex and gradients but not & codes.
        List<String> out = run("join Bob", "join Carl", "perm Bob gchat.color.codes", "perm Carl gchat.color.hex", "perm Carl gchat.gradient",
                "chat Alex &cA &#FF0000B {#FF0000>}ab{#0000FF<}");
        // Alex has no colour permission, so every code stays as typed.
        assertEquals("§f§f&cA &#FF0000B {#FF0000>}ab{#0000FF<}", colored(out, "Steve"));
        assertEquals("§f§cA &#FF0000B", colored(run("chat Bob &cA &#FF0000B"), "Steve"));
        // A two-letter gradient takes exactly its start and end colours.
        assertEquals("§f§f&cC §x§0§0§f§f§0§0D §x§f§f§0§0§0§0a§x§0§0§0§0§f§fb",
                colored(run("chat Carl &cC &#00FF00D {#FF0000>}ab{#0000FF<}"), "Steve"));

        // The chat colour setting tints only the sender's own copy; Alex still sees white.
        out = run("op Steve", "cmd Steve settings color chat &a", "chat Steve themed");
        assertEquals("§f§athemed", colored(out, "Steve"));
        assertEquals("§f§fthemed", colored(out, "Alex"));
        // The full setting colours the whole line in Steve's copy, while Alex receives the normal
        // format.
        out = run("cmd Steve settings color full &#00FF00", "chat Steve full");
        String own = find(out, "[Steve] §f");
        assertTrue(own.startsWith("[Steve] §f§x§0§0§f§f§0§0[L] Steve » §x§0§0§f§f§0§0full"), own);
        assertNotNull(find(out, "[Alex] §f§8[L] §7Steve §8» §f§ffull"));
    }

    @Test
    void messageTakesTheHexColourThatEndsTheFormat() throws Exception {
        boot("default-format", "%gchat_format% %player_name% &#FF7070%message%");
        List<String> out = run("hand Steve stone", "chat Steve hi [item] there");
        String line = find(out, "[Alex] §f§8[L]");
        line = line.substring(0, line.indexOf(" {hover:"));
        // After the item label the message takes the hex colour back; the pattern allows that
        // colour once or twice at the start.
        assertTrue(line.matches(".*Steve §x§f§f§7§0§7§0(§x§f§f§7§0§7§0)?hi §f§8\\[§f1x Stone§8]§x§f§f§7§0§7§0 there"), line);
    }

    @Test
    void bubbleRidesThePlayerAndGoesAfterItsTimeOnQuitAndOnDeath() throws Exception {
        // Bubbles last 2 seconds and wrap at 10 characters, so "aaaa bbbb cccc" splits into two
        // lines.
        boot("chat-bubbles.display-time", 2, "chat-bubbles.line-length", 10);
        List<String> out = run("chat Alex aaaa bbbb cccc");
        String spawn = find(out, "[world] (spawn TEXT_DISPLAY #");
        assertNotNull(spawn, out.toString());
        // The entity number from the spawn line ties the later passenger and remove lines to this
        // bubble.
        String id = spawn.replaceAll(".*(#\\d+)\\).*", "$1");
        assertEquals("[world] (spawn TEXT_DISPLAY " + id + ") §faaaa bbbb\\n§fcccc", spawn);
        assertNotNull(find(out, "[Alex] (passenger TEXT_DISPLAY " + id + ")"));
        // Nothing is removed after 1.5 seconds; the bubble goes within the next second.
        assertNull(find(run("wait 1.5"), "(remove"));
        assertEquals(List.of("[world] (remove TEXT_DISPLAY " + id + ")"), run("wait 1"));

        out = run("chat Alex first", "chat Alex second");
        assertEquals(1, out.stream().filter(l -> l.contains("(remove")).count(), "a new bubble replaces the old");
        out = run("quit Alex");
        assertNotNull(find(out, "(remove TEXT_DISPLAY"), "on quit");
        run("chat Steve before death");
        assertNotNull(find(run("die Steve"), "(remove TEXT_DISPLAY"), "on death");
    }

    @Test
    void bubbleStripsColoursWhenConfigured() throws Exception {
        boot("chat-bubbles.strip-colors", true);
        List<String> out = run("op Steve", "chat Steve &cred &#FF0000text");
        assertNotNull(find(out, ") §fred text"), out.toString());
        assertTrue(colored(out, "Alex").contains("§cred"), "chat keeps the colours");
    }

    @Test
    void chatLogIsWrittenPerDayAndOldLogsAreDeleted() throws Exception {
        // Two log files are seeded and aged 31 and 29 days by modification time, so only the first
        // is past the auto-delete limit at boot.
        File logs = dataFile("logs");
        logs.mkdirs();
        File old = new File(logs, "chat-2000-01-01.log"), recent = new File(logs, "chat-2000-02-01.log");
        for (File f : List.of(old, recent)) Files.writeString(f.toPath(), "x\n");
        long day = 24L * 60 * 60 * 1000;
        old.setLastModified(System.currentTimeMillis() - 31 * day);
        recent.setLastModified(System.currentTimeMillis() - 29 * day);
        boot();
        assertFalse(old.exists(), "older than logging.auto-delete.days");
        assertTrue(recent.exists());

        File today = new File(logs, "chat-" + LocalDate.now() + ".log");
        // The wait gives the flush timer time to write today's file; the console copy has its
        // colour codes stripped.
        List<String> out = run("chat Steve &chello log", "wait 5");
        assertNotNull(find(out, "[LOG Server] INFO [LOCAL] Steve: hello log"), "the console line is stripped");
        assertTrue(today.exists(), "flushed on the timer");
        // Sent just before stop, so it reaches the file through the flush on disable.
        run("chat Steve !after");
        stop();
        List<String> lines = Files.readAllLines(today.toPath());
        // The file keeps the raw & code, unlike the console, and holds exactly the two messages.
        assertEquals(2, lines.size(), lines.toString());
        assertTrue(lines.get(0).matches("\\[\\d\\d:\\d\\d:\\d\\d] \\[LOCAL] Steve: &chello log"), lines.get(0));
        assertTrue(lines.get(1).matches("\\[\\d\\d:\\d\\d:\\d\\d] \\[GLOBAL] Steve: after"), "flushed on disable: " + lines.get(1));
    }
}
