/*
 * Runs the plug-in on the harness server with the named chat, permission and mute plug-ins loaded,
 * drives it with console lines and checks what each receiver got. Each test sets config keys
 * first, since setConfig counts only before start(). Setup lines go through a run() whose output
 * is dropped, and a later run() is checked. Tests that flip a switch stop the server, change the
 * file and start it again.
 */
package com.Welvedex.gChat;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

/** LuckPerms, PlaceholderAPI, DiscordSRV, Towny, AuthMe and the mute plug-ins. */
class IntegrationsTest extends ServerHarness {

    /**
     * Plain texts the plug-in sends a blocked sender, compared with to() output, which has its
     * colour codes stripped.
     */
    private static final String AUTH = "Сначала авторизуйтесь.", MUTED = "Вы не можете писать в чат, пока у вас мут.";

    /** The first line to the receiver, with its colour codes, whose plain text contains the text. */
    private static String raw(List<String> lines, String receiver, String text) {
        // Unlike to(), this keeps the receiver mark and the § codes, so asserts can check colours,
        // while the search text stays plain; null when nothing matches.
        return lines.stream().filter(l -> l.startsWith("[" + receiver + "] ") && plain(l).contains(text)).findFirst().orElse(null);
    }

    @Test
    void luckPermsPrefixSuffixGroupAndGroupFormats() throws Exception {
        setConfig("config.yml", "default-format", "%gchat_format% %luckperms_prefix%&7%player_name%%luckperms_suffix% &8» &f%message%");
        start("LuckPerms");
        run("lp Steve group admin", "lp Steve prefix &4[A]", "lp Alex suffix &e*",
                "lp Bob group builder", "lp Bob group vip", "join Steve", "join Alex", "join Bob");
        // Only Alex's '!' line goes global: Steve gets "[G] Alex* » hi" with the '!' dropped,
        // while Steve's unmarked "hello" shows as [L].
        List<String> out = run("chat Steve hello", "chat Alex !hi", "chat Bob yo");
        // admin group format; global mode fills %gchat_format% with [G]
        String admin = raw(out, "Alex", "[L] [A]Steve » hello");
        assertNotNull(admin, out.toString());
        // The admin prefix colour §4 must be followed by the name colour §c, and the group's name
        // must appear in the line.
        assertTrue(admin.contains("§4[A]§cSteve") && admin.contains("Группа: §fadmin"), admin);
        // Alex's name keeps the format's &7, his suffix &e* follows, and a §f comes before the
        // space, so the suffix colour does not leak into the separator.
        assertTrue(raw(out, "Steve", "[G] Alex* » hi").contains("§7Alex§e*§f §8»"), "suffix closed by a reset");
        // primary group builder has no format, the inherited vip has one
        String vip = raw(out, "Steve", "Bob » ");
        assertTrue(vip.contains("§6Bob") && vip.contains("Группа: §fvip"), vip);
    }

    @Test
    void placeholderApiFillsFormatsMessagesAndTheTownyPlaceholders() throws Exception {
        setConfig("config.yml", "default-format", "%gchat_towny%%gchat_format% &7%player_name% &8» &f%message%",
                "first-join-message", "%gchat_towny%&7%player_name% is new");
        start("PlaceholderAPI", "Towny");
        List<String> out = run("town Steve Rome RM", "nation Steve Italy IT", "join Steve", "chat Steve hi",
                "papi Steve %gchat_towny_town%/%gchat_towny_nation%");
        // With prefer-tag on by default, tags are shown rather than names, nation first: IT, then
        // RM. The join message is Steve's first line.
        assertEquals("[IT|RM] Steve is new", to(out, "Steve").get(0));
        assertTrue(to(out, "Steve").get(1).startsWith("[IT|RM] [L] Steve » hi"), out.toString());
        // The papi command logs the town and nation placeholders separately, each with its own
        // colour and a trailing space.
        assertNotNull(find(out, "[LOG PlaceholderAPI] INFO §8[§aRM§8] /§8[§6IT§8] "), out.toString());
    }

    @Test
    void townyTagsFollowTownNationAndPreferTag() throws Exception {
        // With prefer-tag off, the same placeholders give the town and nation names instead of
        // their tags.
        setConfig("integrations.yml", "towny.prefer-tag", false);
        start("PlaceholderAPI", "Towny");
        List<String> out = run("town Steve Rome RM", "nation Steve Italy IT", "town Alex Paris PA",
                "join Steve", "join Alex", "join Bob",
                "papi Steve <%gchat_towny%>", "papi Alex <%gchat_towny%|%gchat_towny_nation%>", "papi Bob <%gchat_towny%>");
        assertNotNull(find(out, "INFO <§8[§6Italy§8|§aRome§8] >"), out.toString());
        // Alex has a town but no nation, so the nation placeholder gives empty text.
        assertNotNull(find(out, "INFO <§8[§aParis§8] |>"));
        // Bob has no town, so the placeholder is empty, not left as written.
        assertNotNull(find(out, "INFO <>"));

        stop();
        setConfig("integrations.yml", "towny.enabled", false);
        start("PlaceholderAPI", "Towny");
        out = run("town Steve Rome RM", "join Steve", "papi Steve <%gchat_towny%>");
        // With towny off, the placeholder gets no value and stays as written.
        assertNotNull(find(out, "INFO <%gchat_towny%>"), out.toString());
    }

    @Test
    void discordSrvRelaysGlobalChatBothWays() throws Exception {
        setConfig("integrations.yml", "discord.enabled", true);
        start("DiscordSRV");
        // Alex switches global chat off here, which the relay check at the end relies on.
        run("join Steve", "join Alex", "cmd Alex settings global");
        List<String> out = run("chat Alex local only", "chat Steve !hello all", "discord Bob role Mod #FF0000 hi there");
        // Alex's local line is not relayed. Steve's global line goes to #general once, without the
        // '!' and with his name in bold.
        assertEquals(List.of("[Discord #general] **Steve**: hello all"), out.stream().filter(l -> l.startsWith("[Discord")).toList());
        String relayed = raw(out, "Steve", "[Discord] Mod Bob: hi there");
        assertNotNull(relayed, out.toString());
        // The role colour #FF0000 arrives as Bukkit's §x hex colour sequence.
        assertTrue(relayed.contains("§x§f§f§0§0§0§0Mod"), relayed);
        assertNull(raw(out, "Alex", "[Discord]"), "Alex has global chat off");

        stop();
        setConfig("integrations.yml", "discord.enabled", false);
        start("DiscordSRV");
        out = run("join Steve", "chat Steve !hello", "discord Bob hi");
        // With discord off, nothing goes out to the channel or comes back into game chat.
        assertNull(find(out, "Discord #general] **"), out.toString());
        assertNull(find(out, "[Discord]"));
    }

    @Test
    void authMeBlocksMsgReplyAndChannelsUntilLogin() throws Exception {
        start("AuthMe");
        run("join Steve", "join Alex");
        List<String> out = run("cmd Steve msg Alex one", "cmd Steve trade two");
        // Before login, both the private message and the trade channel are refused, and nothing
        // reaches Alex.
        assertEquals(List.of(AUTH, AUTH), to(out, "Steve"));
        assertEquals(List.of(), to(out, "Alex"));
        out = run("login Steve", "cmd Steve msg Alex three", "cmd Steve trade four", "cmd Alex r back");
        assertNotNull(find(to(out, "Alex"), "[Steve -> Я] three"), out.toString());
        assertTrue(to(out, "Alex").contains("[Торг] Steve: four"));
        // Alex never logged in, so his reply is refused and Steve gets no "back".
        assertTrue(to(out, "Alex").contains(AUTH), "Alex is not logged in");
        assertNull(find(to(out, "Steve"), "back"));
    }

    @Test
    void mutedPlayersCannotChatMsgOrUseChannels() throws Exception {
        start("Essentials", "AdvancedBan", "gMute");
        run("join Steve", "join Alex");
        for (String plugin : List.of("Essentials", "AdvancedBan", "gMute")) {
            // Each plug-in's mute is lifted at the end of the batch, so the next plug-in starts
            // with Steve unmuted.
            List<String> out = run("mute " + plugin + " Steve", "chat Steve a", "cmd Steve msg Alex b", "cmd Steve trade c",
                    "mute " + plugin + " Steve off");
            assertEquals(List.of(MUTED, MUTED, MUTED), to(out, "Steve"), plugin);
            assertEquals(List.of(), to(out, "Alex"), plugin);
        }
        List<String> out = run("chat Steve free", "cmd Steve msg Alex free", "cmd Steve trade free");
        // Once all three mutes are off, chat, msg and the channel each reach Alex.
        assertEquals(3, to(out, "Alex").stream().filter(l -> l.contains("free")).count(), out.toString());

        // mute-hooks switch Essentials and AdvancedBan off; gMute has no switch
        stop();
        setConfig("integrations.yml", "mute-hooks.essentials", false, "mute-hooks.advancedban", false);
        start("Essentials", "AdvancedBan", "gMute");
        // The Essentials and AdvancedBan mutes are now ignored, so chat passes, while the gMute
        // mute still blocks the msg.
        out = run("join Steve", "join Alex", "mute Essentials Steve", "mute AdvancedBan Steve", "chat Steve still here",
                "mute gMute Steve", "cmd Steve msg Alex x");
        assertNotNull(find(to(out, "Alex"), "Steve » still here"), out.toString());
        // Exactly one refusal, the msg after the gMute mute.
        assertEquals(List.of(MUTED), to(out, "Steve").stream().filter(l -> l.equals(MUTED)).toList());
    }
}
