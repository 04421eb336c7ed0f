package org.bukkit.plugin;

/**
 * Stand-in for the Bukkit API: a loaded plug-in, as the plug-in manager takes it.
 */
public interface Plugin
{
}
