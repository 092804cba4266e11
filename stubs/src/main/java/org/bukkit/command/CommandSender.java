package org.bukkit.command;

/**
 * Stand-in for Paper's command sender: whoever a command's answers go to.
 */
public interface CommandSender {
    void sendMessage(String message);
}
