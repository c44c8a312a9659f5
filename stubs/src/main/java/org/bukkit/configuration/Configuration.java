// Stand-in for the Bukkit server API, which no registry here serves: only the members that the plug-ins call.
package org.bukkit.configuration;

public interface Configuration {
    /** The value, else the defaults' value, else null. */
    String getString(String path);

    void setDefaults(Configuration defaults);
}
