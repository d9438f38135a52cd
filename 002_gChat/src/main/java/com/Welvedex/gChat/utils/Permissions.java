/*
 * Holds the plugin's permission node strings as constants grouped by admin, chat, mention,
 * formatting and bypass use, so code shares one name per node instead of repeating the literal.
 */
package com.Welvedex.gChat.utils;

/**
 * <h2>Permissions</h2>
 * <p>Centralized utility class for all plugin permissions.
 * Contains permission string constants used throughout gChat.</p>
 */
public class Permissions {

    /**
     * The private constructor keeps the class constant-only, and throwing here stops even
     * reflective instantiation.
     */
    private Permissions() {
        throw new UnsupportedOperationException("This class cannot be instantiated");
    }

    // --------- Admin ---------
    public static final String RELOAD = "gchat.reload";
    /**
     * These are compile-time constant strings, so Java inlines them into classes that use them,
     * and changing a value means recompiling those classes too.
     */
    public static final String DEBUG = "gchat.debug";
    public static final String BROADCAST = "gchat.broadcast";
    public static final String SOCIAL_SPY = "gchat.socialspy";
    public static final String BROADCAST_SAY = "gchat.broadcast.say";

    // --------- Chat ---------
    public static final String USE = "gchat.use";
    public static final String GLOBAL_CHAT = "gchat.global";
    public static final String LOCAL_CHAT = "gchat.local";
    public static final String CHAT_REPLY = "gchat.chat.reply";
    public static final String CHAT_MSG = "gchat.chat.msg";

    // --------- Mentions ---------
    public static final String MENTION_PING = "gchat.chat.ping";
    public static final String MENTION_EVERYONE = "gchat.chat.everyone";

    // --------- Formatting ---------
    public static final String COLOR_CODES = "gchat.color.codes";
    public static final String COLOR_HEX = "gchat.color.hex";
    /**
     * Unlike the other two colour nodes, this value sits outside the gchat.color prefix.
     */
    public static final String COLOR_GRADIENT = "gchat.gradient";

    // --------- Bypass ---------
    public static final String BYPASS_FILTER = "gchat.bypass.filter";
    public static final String BYPASS_COOLDOWN = "gchat.bypass.cooldown";
    public static final String BYPASS_CAPS = "gchat.bypass.caps";
    public static final String BYPASS_LENGTH = "gchat.bypass.length";
    /**
     * These two nodes put bypass last rather than after gchat, so they do not share the prefix of
     * the bypass nodes above.
     */
    public static final String BYPASS_LINKS = "gchat.link.bypass";
    public static final String BYPASS_BLOCKED_CMDS = "gchat.bcomm.bypass";
}
