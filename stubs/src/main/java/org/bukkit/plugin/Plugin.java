// Stand-in for the Bukkit server API, which no registry here serves: only the members that the plug-ins call.
package org.bukkit.plugin;

import org.bukkit.configuration.Configuration;

public interface Plugin {
    Configuration getConfig();

    void saveDefaultConfig();
}
