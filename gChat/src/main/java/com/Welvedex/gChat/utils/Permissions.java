package com.Welvedex.gChat.utils;

/**
 * Permission node strings for the plugin. Nodes do not share one pattern: some bypass nodes are
 * "gchat.bypass.<name>", while others put "bypass" last, as in "gchat.link.bypass" and
 * "gchat.mutechat.bypass". Color nodes also differ, with "gchat.gradient" sitting outside
 * "gchat.color". The BROADCAST_ALL value ends in "*" as literal text; this class does nothing to
 * expand it. Compare nodes as exact strings when adding checks.
 */
public final class Permissions {
    private Permissions() {
        // Throwing here also blocks instantiation through reflection, not just through normal
        // calls.
        throw new UnsupportedOperationException("This class cannot be instantiated");
    }
    

    
    // === АДМИНИСТРИРОВАНИЕ ===
    
    /**
     * Полный админ-доступ ко всем командам плагина и функциям
     */
    public static final String ADMIN = "gchat.admin";
    
    /**
     * Разрешает перезагрузку плагина
     */
    public static final String RELOAD = "gchat.reload";
    
    /**
     * Разрешает включать режим отладки
     */
    public static final String DEBUG = "gchat.debug";
    
    /**
     * Разрешает получать уведомления (алерты)
     */
    public static final String ALERTS = "gchat.alerts";
    
    // === ОБЩИЕ══════════════════════════════════════════════════════
    
    /**
     * Разрешает использовать рассылку сообщений
     */
    public static final String BROADCAST = "gchat.broadcast";
    
    /**
     * Разрешает отсылать сообщения в чат через say
     */
    public static final String BROADCAST_SAY = "gchat.broadcast.say";
    
    
    /**
     * Позволяет использовать все команды рассылки
     */
    public static final String BROADCAST_ALL = "gchat.broadcast.*";
    
    /**
     * Позволяет читать приватные сообщения всех игроков
     */
    public static final String SOCIAL_SPY = "gchat.socialspy";
    
    /**
     * Разрешает блокировать чат для всех игроков
     */
    public static final String MUTE_CHAT = "gchat.mutechat";
    
    /**
     * Разрешает очищать чат для всех игроков
     */
    public static final String CLEAR_CHAT = "gchat.clearchat";

    /**
     * Базовый доступ к чату плагина
     */
    public static final String USE = "gchat.use";

    /**
     * Разрешает общение в общем чате
     */
    public static final String GLOBAL_CHAT = "gchat.global";

    /**
     * Разрешает общение в локальном чате
     */
    public static final String LOCAL_CHAT = "gchat.local";

    /**
     * Разрешает отвечать на сообщения
     */
    public static final String CHAT_REPLY = "gchat.chat.reply";

    /**
     * Разрешает использование личных сообщений
     */
    public static final String CHAT_MSG = "gchat.chat.msg";

    /**
     * Разрешает упоминать (пинговать) игроков в чате
     */
    public static final String MENTION_PING = "gchat.chat.ping";

    /**
     * Разрешает упоминать всех игроков
     */
    public static final String MENTION_EVERYONE = "gchat.chat.everyone";

    // === РАБОТА С ЦВЕТОМ И ЕГО НАСТРОЙКОЙ ═════════════════════════════════════════
    /**
     * Доступ к настройке цвета чата
     */
    public static final String SETTINGS_COLOR = "gchat.settings.color";

    /**
     * Разрешает использовать обычные цветовые коды
     */
    public static final String COLOR_CODES = "gchat.color.codes";

    /**
     * Разрешает использовать HEX-цвета
     */
    public static final String COLOR_HEX = "gchat.color.hex";

    /**
     * Разрешает использовать градиент
     */
    public static final String COLOR_GRADIENT = "gchat.gradient";

    // === ПРИВИЛЕГИИ/.BYPASS ═══════════════════════════════════════════════════

    /**
     * Обход всех ограничений чата
     */
    public static final String BYPASS_ALL = "gchat.bypass";
    /**
     * Обход фильтра слов
     */
    public static final String BYPASS_FILTER = "gchat.bypass.filter";

    /**
     * Обход задержки между сообщениями
     */
    public static final String BYPASS_COOLDOWN = "gchat.bypass.cooldown";

    /**
     * Позволяет писать в чат сообщения целиком капсом
     */
    public static final String BYPASS_CAPS = "gchat.bypass.caps";

    /**
     * Обход ограничения длины сообщения
     */
    public static final String BYPASS_LENGTH = "gchat.bypass.length";

    /**
     * Позволяет использовать ссылки в чате
     */
    public static final String BYPASS_LINKS = "gchat.link.bypass";

    /**
     * Позволяет использовать заблокированные команды
     */
    public static final String BYPASS_BLOCKED_CMDS = "gchat.bcomm.bypass";

    /**
     * Обход игнорирования
     */
    public static final String BYPASS_IGNORE = "gchat.ignore.bypass";

    /**
     * Позволяет писать в чат, когда он заблокирован для всех
     */
    public static final String BYPASS_MUTE_CHAT = "gchat.mutechat.bypass";

    /**
     * Обход очистки чата
     */
    public static final String BYPASS_CLEAR_CHAT = "gchat.clearchat.bypass";
}
