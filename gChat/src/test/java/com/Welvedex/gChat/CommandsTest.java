/*
 * Drives the plugin's commands through the harness by running scripted console lines, then checks
 * the exact text each player or the console got, in order. Each test starts the server, joins
 * players, runs commands and asserts on the per-receiver output that `to` returns. Some tests also
 * read the YAML files that commands save in the data folder. Some restart the server to check that
 * state is reloaded. Settings shared across a test, such as permissions, reloaded config or stored
 * chat mode, carry over between its `run` calls, so the order of steps matters.
 */
package com.Welvedex.gChat;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

/** The commands: /g, /l, /msg, /reply, /ignore, /settings, /broadcast, /mutechat, /clearchat, /gchat reload, channels, blocked commands. */
class CommandsTest extends ServerHarness {

    /**
     * Refusal text expected whenever a permission check fails; several tests compare whole output
     * lists against it.
     */
    private static final String NO_PERM = "У вас нет прав на это.";

    /**
     * Builds the offline-mode player UUID from the name with a type-3 name-based hash, matching
     * the keys the plugin writes into ignores.yml and player_settings.yml.
     */
    private static String uuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)).toString();
    }

    /** Chat lines (not notices) a player got, cut before the hover part. */
    private static List<String> chat(List<String> lines, String receiver) {
        // Keeps only lines containing " » ", so notices such as mode switches drop out, and cuts
        // each from " {hover:" to the end; for example "[L] Alex » hello {hover: ...}" becomes
        // "[L] Alex » hello".
        List<String> result = new ArrayList<>();
        for (String l : to(lines, receiver)) if (l.contains(" » ")) result.add(l.replaceAll(" \\{hover:.*", ""));
        return result;
    }

    private void startNoCooldown(Object... keysAndValues) throws Exception {
        // Turns the message cooldown and chat bubbles off first, so quick back-to-back chat lines
        // in one test are compared as sent. Any extra key/value pairs are then written over this
        // before the server starts.
        setConfig("config.yml", "message-cooldown.enabled", false, "chat-bubbles.enabled", false);
        if (keysAndValues.length > 0) setConfig("config.yml", keysAndValues);
        start();
    }

    @Test
    void globalAndLocalSwitchModeOrSendOneMessage() throws Exception {
        startNoCooldown();
        run("join Steve", "join Alex", "move Alex nether 0 64 0");

        // A bare /g only switches the stored mode and reports it. The next plain chat line then
        // goes out as [G] and reaches Alex, who is in another world.
        List<String> out = run("cmd Steve g", "chat Steve one");
        assertEquals("Вы перешли в глобальный чат.", to(out, "Steve").get(0));
        assertEquals(List.of("[G] Steve » one"), chat(out, "Alex"));

        // with text: one local message, the stored mode stays global
        out = run("cmd Steve l two");
        assertEquals(List.of("[L] Steve » two"), chat(out, "Steve"));
        // The second line Steve gets is the notice that nobody heard him, because his only
        // listener is in the nether, out of local range.
        assertEquals("Вас никто не услышал.", to(out, "Steve").get(1));
        assertTrue(to(out, "Alex").isEmpty());
        // Plain chat after /l with text still goes global, which proves the stored mode was
        // untouched.
        assertEquals(List.of("[G] Steve » three"), chat(run("chat Steve three"), "Alex"));

        out = run("cmd Steve l", "chat Steve four");
        assertEquals("Вы перешли в локальный чат.", to(out, "Steve").get(0));
        assertTrue(to(out, "Alex").isEmpty());
        assertEquals(List.of("[G] Steve » five"), chat(run("cmd Steve g five"), "Alex"));
        assertTrue(to(run("chat Steve six"), "Alex").isEmpty());

        // Without gchat.global even a one-off /g message is refused, and nothing reaches Alex.
        run("perm Steve gchat.global false");
        out = run("cmd Steve g seven");
        assertEquals(List.of(NO_PERM), to(out, "Steve"));
        assertTrue(to(out, "Alex").isEmpty());
    }

    @Test
    void msgDeliversWithClickHoverSpySoundAndActionBar() throws Exception {
        start();
        run("join Steve", "join Alex", "join Bob", "join Op", "op Op");

        List<String> out = run("cmd Steve msg Alex hey you");
        // The sender's copy hovers and clicks to suggest "/msg Alex ", and the recipient's copy
        // suggests "/msg Steve ", so both sides can answer in one click. Only the recipient gets
        // the sound and the action bar.
        assertEquals(List.of("[Я -> Alex] hey you {hover: Нажмите, чтобы написать Alex} {click: SUGGEST_COMMAND /msg Alex }"), to(out, "Steve"));
        assertEquals(List.of("[Steve -> Я] hey you {hover: Нажмите, чтобы ответить Steve} {click: SUGGEST_COMMAND /msg Steve }",
                "(sound) minecraft:entity.experience_orb.pickup 1.0 1.0", "(action bar) Вам пишет Steve"), to(out, "Alex"));
        // Op is an operator and gets the spy copy; Bob, neither party nor spy, gets nothing.
        assertEquals(List.of("[Spy] Steve -> Alex: hey you"), to(out, "Op"));
        assertTrue(to(out, "Bob").isEmpty());

        // a spy who takes part gets no spy copy
        out = run("cmd Op msg Steve hi");
        assertEquals(1, to(out, "Op").size());
        assertNull(find(to(out, "Op"), "[Spy]"));

        // An unknown target and a missing message give two different errors, in that order.
        out = run("cmd Steve msg Nobody x", "cmd Steve msg Alex");
        assertEquals(List.of("Игрок не найден или не в сети.", "Использование: /msg <игрок> <сообщение>"), to(out, "Steve"));

        // After reload with private-message.enabled false, both /msg and /r give the same refusal.
        setConfig("config.yml", "private-message.enabled", false);
        run("console gchat reload");
        out = run("cmd Steve msg Alex x", "cmd Alex r x");
        assertEquals(List.of("Личные сообщения отключены на сервере."), to(out, "Steve"));
        assertEquals(List.of("Личные сообщения отключены на сервере."), to(out, "Alex"));
    }

    @Test
    void replyAnswersTheLatestPartner() throws Exception {
        start();
        run("join Steve", "join Alex", "join Bob");
        // Before any private message there is no partner, so /r is refused.
        assertEquals(List.of("Вам некому ответить."), to(run("cmd Steve r hi"), "Steve"));

        run("cmd Steve msg Alex hello");
        assertNotNull(find(to(run("cmd Alex reply back"), "Steve"), "[Alex -> Я] back"));
        run("cmd Bob msg Alex yo");
        List<String> out = run("cmd Alex r later");
        assertNotNull(find(to(out, "Bob"), "[Alex -> Я] later"));
        assertTrue(to(out, "Steve").isEmpty());
        assertNotNull(find(to(run("cmd Steve r again"), "Alex"), "[Steve -> Я] again"));

        // Once Alex quits, Steve's stored partner is no longer online and /r is refused again.
        run("quit Alex");
        assertEquals(List.of("Вам некому ответить."), to(run("cmd Steve r gone"), "Steve"));
    }

    @Test
    void ignoreTogglesIsSavedAndBlocksChatAndMsg() throws Exception {
        startNoCooldown();
        run("join Steve", "join Alex", "join Op", "op Op");
        // Four refusals in order: no argument, unknown player, self, and an operator, who cannot
        // be ignored.
        List<String> out = run("cmd Steve ignore", "cmd Steve ignore Nobody", "cmd Steve ignore Steve", "cmd Steve ignore Op");
        assertEquals(List.of("Использование: /ignore <игрок>", "Игрок не найден или не в сети.",
                "Нельзя игнорировать самого себя.", "Этого игрока нельзя игнорировать."), to(out, "Steve"));

        assertEquals(List.of("Теперь вы игнорируете Alex."), to(run("cmd Steve ignore Alex"), "Steve"));
        // The toggle saves at once: ignores.yml holds the ignorer's UUID as key and a list of
        // ignored UUIDs as value.
        assertEquals(List.of(uuid("Alex")), YamlConfiguration.loadConfiguration(dataFile("ignores.yml")).getStringList(uuid("Steve")));

        // Both a plain (local) line and a line starting with '!' are hidden from Steve, while Op
        // still sees both.
        out = run("chat Alex local", "chat Alex !global");
        assertTrue(chat(out, "Steve").isEmpty());
        assertEquals(2, chat(out, "Op").size());
        // Ignoring blocks /msg both ways, with a different message for the ignored and the
        // ignoring side.
        out = run("cmd Alex msg Steve x", "cmd Steve msg Alex y");
        assertEquals(List.of("Этот игрок вас игнорирует."), to(out, "Alex"));
        assertEquals(List.of("Вы игнорируете этого игрока."), to(out, "Steve"));

        // Restarting shows the ignore list is read back from ignores.yml.
        stop();
        start();
        run("join Steve", "join Alex");
        assertTrue(chat(run("chat Alex after restart"), "Steve").isEmpty());
        assertEquals(List.of("Вы больше не игнорируете Alex."), to(run("cmd Steve ignore Alex"), "Steve"));
        // Toggling off removes the whole key rather than leaving an empty list.
        assertFalse(YamlConfiguration.loadConfiguration(dataFile("ignores.yml")).contains(uuid("Steve")));
        assertEquals(List.of("[L] Alex » again"), chat(run("chat Alex again"), "Steve"));
    }

    @Test
    void settingsToggleEachOptionSurviveRestartAndComplete() throws Exception {
        start();
        // Only Steve holds gchat.settings.color, which decides the colour refusal and the tab
        // lists below.
        run("join Steve", "join Alex", "perm Steve gchat.settings.color");
        run("cmd Steve settings deaths", "cmd Steve settings joinquit", "cmd Steve settings advancements",
                "cmd Steve settings global", "cmd Steve settings sound pling", "cmd Steve settings color full &c");
        YamlConfiguration saved = YamlConfiguration.loadConfiguration(dataFile("player_settings.yml"));
        String s = uuid("Steve") + ".";
        // The default true passed to getBoolean makes the check fail when the key is missing, so
        // each toggle must have written false.
        assertFalse(saved.getBoolean(s + "show-deaths", true));
        assertFalse(saved.getBoolean(s + "show-join-quit", true));
        assertFalse(saved.getBoolean(s + "show-advancements", true));
        assertFalse(saved.getBoolean(s + "global-chat", true));
        // The sound name given as "pling" is stored upper-cased.
        assertEquals("PLING", saved.getString(s + "mention-sound"));
        assertEquals("&c", saved.getString(s + "chat-color"));
        assertEquals("full", saved.getString(s + "chat-color-mode"));

        // refusals: colour without permission, missing argument, unknown option
        List<String> out = run("cmd Alex settings color chat &c", "cmd Alex settings sound", "cmd Alex settings bogus");
        assertEquals(List.of("У вас нет прав на изменение цвета сообщений.", "Использование: /settings sound <xp|pling|anvil|none|default>",
                "Неизвестная настройка. Используйте /settings для справки."), to(out, "Alex"));
        // None of Alex's refused settings wrote anything to the file for him.
        assertFalse(YamlConfiguration.loadConfiguration(dataFile("player_settings.yml")).contains(uuid("Alex")));

        // The "color" option is offered only to a holder of gchat.settings.color.
        assertEquals(List.of("(tab) deaths, joinquit, advancements, global, sound, color"), to(run("tab Steve settings "), "Steve"));
        assertEquals(List.of("(tab) deaths, joinquit, advancements, global, sound"), to(run("tab Alex settings "), "Alex"));
        // Completion filters by the typed prefix: "p" leaves only pling.
        assertEquals(List.of("(tab) pling"), to(run("tab Steve settings sound p"), "Steve"));
        assertEquals(List.of("(tab) &#000000, &#FF0000, &c"), to(run("tab Steve settings color full &"), "Steve"));

        stop();
        start();
        run("join Steve");
        // After the restart the text menu shows the four toggles as off and names the chosen
        // colour, so the values were loaded from player_settings.yml.
        List<String> menu = to(run("cmd Steve settings"), "Steve");
        for (String option : List.of("deaths", "joinquit", "advancements", "global"))
            assertTrue(find(menu, "/settings " + option + " ").endsWith("(Выкл)"), option);
        assertNotNull(find(menu, "(Сейчас: Этот цвет)"));
        // a save after the restart keeps the loaded values
        run("cmd Steve settings deaths");
        saved = YamlConfiguration.loadConfiguration(dataFile("player_settings.yml"));
        assertTrue(saved.getBoolean(s + "show-deaths"));
        assertEquals("PLING", saved.getString(s + "mention-sound"));
        assertFalse(saved.getBoolean(s + "global-chat", true));

        // a GUI provider replaces the text menu
        List<Player> opened = new ArrayList<>();
        // Once a provider is set, /settings passes the player to it and prints no text menu.
        plugin.setSettingsGuiProvider(opened::add);
        assertTrue(to(run("cmd Steve settings"), "Steve").isEmpty());
        assertEquals(List.of("Steve"), opened.stream().map(Player::getName).toList());
    }

    @Test
    void broadcastCommandRotatesWithHeaderFooterAndLinks() throws Exception {
        setConfig("broadcast.yml", "header", "&6HEAD", "footer", "&6FOOT");
        start();
        run("join Steve");

        // Sending message #2 by number wraps it in header and footer. Its link hovers the URL and
        // opens it on click. The console sees Steve's line with raw colour codes.
        List<String> out = run("console broadcast 2");
        assertEquals(List.of("HEAD", "Страница gChat: нажмите здесь {hover: Нажмите, чтобы открыть https://modrinth.com/plugin/gchat-plugin}"
                + " {click: OPEN_URL https://modrinth.com/plugin/gchat-plugin}", "FOOT"), to(out, "Steve"));
        assertNotNull(find(out, "[Steve] §f§f§6HEAD"));
        assertNotNull(find(out, "[CONSOLE] §aBroadcast сообщение #2 отправлено!"));

        // Sending by number did not move the rotation, so four "next" calls give messages 1, 2, 3
        // and then wrap back to 1.
        out = run("console broadcast next", "console broadcast next", "console broadcast next", "console broadcast next");
        List<String> body = to(out, "Steve").stream().filter(l -> !l.equals("HEAD") && !l.equals("FOOT")).toList();
        assertEquals(4, body.size());
        assertTrue(body.get(0).startsWith("Спасибо"));
        assertTrue(body.get(1).startsWith("Страница gChat"));
        assertEquals("Личные настройки чата: /settings\\nЛичные сообщения: /msg <игрок> <текст>", body.get(2));
        assertTrue(body.get(3).startsWith("Спасибо"));

        // "say" broadcasts free text inside the same header and footer.
        assertEquals(List.of("HEAD", "hello all", "FOOT"), to(run("console broadcast say hello all"), "Steve"));

        // Granting gchat.broadcast still leaves "say" refused. A number beyond the three messages
        // and an unknown word each give their own error.
        out = run("cmd Steve broadcast next", "perm Steve gchat.broadcast", "cmd Steve broadcast say x", "cmd Steve broadcast 4", "cmd Steve broadcast x");
        assertEquals(List.of(NO_PERM, NO_PERM, "Неверный номер. Доступно 3 сообщений (от 1 до 3).",
                "Неверный аргумент. Используйте: номер, next, reload или say <сообщение>."), to(out, "Steve"));

        // a reload that shortens the list keeps the rotation inside it
        setConfig("broadcast.yml", "messages", List.of("only one"));
        // After the list shrinks to one entry, "next" yields that entry instead of running past
        // the end.
        assertEquals(List.of("HEAD", "only one", "FOOT"), to(run("console gchat reload", "console broadcast next"), "Steve"));
    }

    @Test
    void broadcastTimerSendsInTurnOnlyToAnAudience() throws Exception {
        // A one-second interval lets the waits below count individual ticks.
        setConfig("broadcast.yml", "enabled", true, "interval", 1);
        assertNotNull(find(start(), "Broadcast system started with interval: 1 seconds"));
        run("wait 1.5"); // nobody online: the rotation does not move on
        run("join Steve");
        // The first tick after Steve joins sends message 1; the next tick sends exactly one more
        // line.
        assertEquals(List.of("Спасибо, что играете на нашем сервере!"), to(run("wait 1"), "Steve"));
        assertEquals(1, to(run("wait 1"), "Steve").size());
        // reload restarts the one timer, it does not add a second
        List<String> out = run("console broadcast reload", "wait 1.5");
        // After reload the next tick sends message 3, so the rotation position survived the
        // restart of the timer.
        assertEquals(1, to(out, "Steve").size());
        assertTrue(to(out, "Steve").get(0).startsWith("Личные настройки чата"));
        // and reads broadcast.yml again
        setConfig("broadcast.yml", "interval", 2, "header", "&6NEW", "messages", List.of("fresh one", "fresh two"));
        // "broadcast 1" sends at once with the new header. With the new two-second interval no
        // tick falls inside the following 1.5 seconds.
        out = run("console broadcast reload", "console broadcast 1", "wait 1.5");
        assertNotNull(find(out, "Broadcast system started with interval: 2 seconds"));
        assertEquals(List.of("NEW", "fresh one"), to(out, "Steve"));
        // The next tick again sends "fresh one", because the explicit send did not advance the
        // rotation.
        assertEquals(List.of("NEW", "fresh one"), to(run("wait 1"), "Steve"), "the timer fires at the new interval");
    }

    @Test
    void muteChatSilencesAllButBypass() throws Exception {
        startNoCooldown();
        run("join Steve", "join Alex", "join Mod", "join Vip", "perm Mod gchat.mutechat", "perm Vip gchat.mutechat.bypass");
        assertEquals(List.of(NO_PERM), to(run("cmd Steve mutechat"), "Steve"));

        // Toggling the mute announces it to every online player, including the one who toggled.
        List<String> out = run("cmd Mod mutechat");
        for (String p : List.of("Steve", "Alex", "Mod", "Vip")) assertEquals(List.of("Чат заблокирован."), to(out, p));
        // Both plain chat and /g with text are refused while muted, and Alex gets nothing.
        out = run("chat Steve hi", "cmd Steve g hi");
        assertEquals(List.of("Чат сейчас заблокирован.", "Чат сейчас заблокирован."), to(out, "Steve"));
        assertTrue(to(out, "Alex").isEmpty());
        // A holder of gchat.mutechat.bypass still chats during the mute.
        assertEquals(List.of("[L] Vip » still here"), chat(run("chat Vip still here"), "Alex"));

        // The console can toggle too; it unmutes here and gets a green-coded copy of the notice.
        out = run("console mutechat");
        assertEquals(List.of("Чат разблокирован."), to(out, "Steve"));
        assertNotNull(find(out, "[CONSOLE] §aЧат разблокирован."));
        assertEquals(List.of("[L] Steve » free"), chat(run("chat Steve free"), "Alex"));
    }

    @Test
    void clearChatBlanksAllButBypass() throws Exception {
        start();
        run("join Steve", "join Keep", "join Admin", "perm Keep gchat.clearchat.bypass", "perm Admin gchat.clearchat");
        // The refused command clears nothing, so the bypass holder sees no output either.
        List<String> out = run("cmd Steve clearchat");
        assertEquals(List.of(NO_PERM), to(out, "Steve"));
        assertTrue(to(out, "Keep").isEmpty());

        out = run("cmd Admin clearchat");
        // Each player without the bypass, the issuer included, gets 100 blank lines and then the
        // notice. Keep, who has the bypass, gets only the notice.
        List<String> cleared = new ArrayList<>(Collections.nCopies(100, " "));
        cleared.add("Чат очищен игроком Admin.");
        assertEquals(cleared, to(out, "Steve"));
        assertEquals(cleared, to(out, "Admin"));
        assertEquals(List.of("Чат очищен игроком Admin."), to(out, "Keep"));
        // From the console the notice names CONSOLE as the clearer.
        assertNotNull(find(run("console clearchat"), "[CONSOLE] §aЧат очищен игроком CONSOLE."));
    }

    @Test
    void reloadAppliesChangedConfigWithCooldown() throws Exception {
        startNoCooldown();
        run("join Steve");
        assertEquals(List.of(NO_PERM), to(run("cmd Steve gchat reload"), "Steve"));

        // Changes the local format and renames the trade channel command to "market" with no
        // aliases, to check that reload rebuilds channel commands.
        setConfig("config.yml", "local-chat.format", "&8[Near]", "channels.trade.command", "market", "channels.trade.aliases", List.of());
        assertNotNull(find(run("console gchat reload"), "[CONSOLE] §agChat перезагружен."));
        assertEquals(List.of("[Near] Steve » hi"), chat(run("chat Steve hi"), "Steve"));
        assertEquals(List.of("[Торг] Steve: deal"), to(run("cmd Steve market deal"), "Steve"));
        // The old "trade" command is gone after reload, so the server answers with its
        // unknown-command text.
        assertEquals(List.of("Unknown command. Type \"/help\" for help."), to(run("cmd Steve trade deal"), "Steve"));

        // A second reload right after the first is refused with a wait of one to five seconds.
        String refused = find(run("console gchat reload"), "[CONSOLE]");
        assertTrue(refused.matches("\\[CONSOLE] §cПодождите [1-5] сек\\. перед следующей перезагрузкой\\."), refused);
    }

    @Test
    void channelsKeepPermissionRangeFormatAndConsoleLog() throws Exception {
        start();
        // Far shares Steve's world but is 300 blocks away; Away is in another world. Only Steve
        // and Far hold the staff channel permission.
        run("join Steve", "join Alex", "join Far", "join Away", "perm Steve gchat.channel.staff", "perm Far gchat.channel.staff",
                "move Far world 300 64 0", "move Away nether 0 64 0");

        // Without the permission the staff channel refuses, and nothing reaches members.
        List<String> out = run("cmd Alex staffchat hi");
        assertEquals(List.of(NO_PERM), to(out, "Alex"));
        assertTrue(to(out, "Steve").isEmpty());

        // "sc" is an alias of the staff channel. Far gets the line at 300 blocks, and the channel
        // is written to the server log with its [STAFF] tag.
        out = run("cmd Steve sc secret");
        assertNotNull(find(out, "[Steve] §c[Staff] §fSteve§7: §fsecret"));
        assertEquals(List.of("[Staff] Steve: secret"), to(out, "Far"));
        assertTrue(to(out, "Alex").isEmpty());
        assertNotNull(find(out, "[LOG Server] INFO [STAFF] Steve: [Staff] Steve: secret"));

        // "t" reaches only players near the sender in the same world, and this channel writes no
        // log line.
        out = run("cmd Alex t deal");
        assertEquals(List.of("[Торг] Alex: deal"), to(out, "Steve"));
        assertEquals(List.of("[Торг] Alex: deal"), to(out, "Alex"));
        assertTrue(to(out, "Far").isEmpty());
        assertTrue(to(out, "Away").isEmpty());
        assertNull(find(out, "[LOG"));
    }

    @Test
    void blockedCommandsMatchWholeWordsAndLetBypassThrough() throws Exception {
        // The list mixes an entry with a leading slash and one without. Matching also ignores case
        // and the "gchat:" namespace prefix.
        startNoCooldown("blocked-commands", List.of("/msg", "tell"));
        run("join Steve", "join Alex", "join Op", "op Op");
        List<String> out = run("cmd Steve msg Alex hi", "cmd Steve gchat:MSG Alex hi", "cmd Steve /tell Alex", "cmd Steve tellraw x");
        // "tellraw" only shares a prefix with "tell", so it is not blocked and falls through to
        // the server's unknown-command reply.
        assertEquals(List.of(NO_PERM, NO_PERM, NO_PERM, "Unknown command. Type \"/help\" for help."), to(out, "Steve"));
        assertTrue(to(out, "Alex").isEmpty());

        // Both gchat.bcomm.bypass and operator status let a blocked command through.
        run("perm Alex gchat.bcomm.bypass");
        assertNotNull(find(to(run("cmd Alex msg Steve hi"), "Steve"), "[Alex -> Я] hi"));
        assertNotNull(find(to(run("cmd Op msg Steve yo"), "Steve"), "[Op -> Я] yo"));
    }

    @Test
    void missingMessageKeyGivesNotFoundText() throws Exception {
        // Removes one key from the messages file, so the reply refusal shows the fallback text
        // naming the missing key.
        setConfig("messages_ru.yml", "pm-nobody-to-reply", null);
        start();
        run("join Steve");
        assertNotNull(find(run("cmd Steve r hi"), "[Steve] §cMessage not found: pm-nobody-to-reply"));
    }
}
