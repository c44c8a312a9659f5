// Stand-in for the Bukkit server API, which no registry here serves: only the members that the plug-ins call.
package org.bukkit.entity;

import org.bukkit.command.CommandSender;

public interface Player extends CommandSender {
    String getName();

    String getDisplayName();

    boolean hasPermission(String name);
}
