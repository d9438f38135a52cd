/*
 * Runs the shared chat-mode command with the global mode.
 */
package com.Welvedex.gChat.commands;

import com.Welvedex.gChat.GChat;

public class GlobalChatCommand extends ChatModeCommand {

    public GlobalChatCommand(GChat plugin) {
        super(plugin, "global");
    }
}
