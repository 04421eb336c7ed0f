package org.bukkit;

/**
 * Stand-in for the Bukkit API: a sound a player can hear.
 */
public enum Sound
{
    NOTE_PLING
}
