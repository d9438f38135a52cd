/*
 * Runs the shared chat-mode command with the local mode.
 */
package com.Welvedex.gChat.commands;

import com.Welvedex.gChat.GChat;

public class LocalChatCommand extends ChatModeCommand {

    public LocalChatCommand(GChat plugin) {
        super(plugin, "local");
    }
}
