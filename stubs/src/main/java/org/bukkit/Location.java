package org.bukkit;

/**
 * Stand-in for the Bukkit API: a place in a world. The plug-in only hands it on, so it holds nothing.
 */
public class Location
{
}
