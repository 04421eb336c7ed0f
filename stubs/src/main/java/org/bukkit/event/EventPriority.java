package org.bukkit.event;

/**
 * Stand-in for the Bukkit API: handlers run in this order, so a later one has the last word.
 */
public enum EventPriority
{
    NORMAL, HIGHEST
}
