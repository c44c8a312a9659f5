// Stand-in for the Bukkit server API, which no registry here serves: only the members that the plug-ins call.
package org.bukkit.command;

public interface CommandSender {
    void sendMessage(String message);
}
