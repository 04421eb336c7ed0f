package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;

/**
 * Stand-in for the Bukkit API: a player online on the server.
 */
public interface Player extends CommandSender
{
    String getName();

    String getDisplayName();

    Location getLocation();

    void playSound(Location location, Sound sound, float volume, float pitch);
}
