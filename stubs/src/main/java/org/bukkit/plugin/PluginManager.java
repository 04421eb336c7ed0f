package org.bukkit.plugin;

import org.bukkit.event.Listener;

/**
 * Stand-in for the Bukkit API: registers listeners and disables plug-ins.
 */
public interface PluginManager
{
    void registerEvents(Listener listener, Plugin plugin);

    void disablePlugin(Plugin plugin);
}
