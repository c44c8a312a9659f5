// Stand-in for the Bukkit server API, which no registry here serves: only the members that the plug-ins call.
package org.bukkit;

import java.io.File;
import java.util.Collection;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public interface Server {
    /** The online player of that name, ignoring case, else null. */
    Player getPlayer(String name);

    Collection<? extends Player> getOnlinePlayers();

    /** Sends the message to every online player holding the permission. */
    void broadcast(String message, String permission);

    CommandSender getConsoleSender();

    /** The server's folder, which holds plugins/. */
    File getWorldContainer();
}
