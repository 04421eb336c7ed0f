package org.bukkit;

import java.util.Collection;

import org.bukkit.entity.Player;

/**
 * Stand-in for the Bukkit API: the static door to the running server.
 */
public final class Bukkit
{
    private static Server server;

    public static Server getServer()
    {
        return server;
    }

    public static void setServer(Server server)
    {
        Bukkit.server = server;
    }

    public static Collection<? extends Player> getOnlinePlayers()
    {
        return server.getOnlinePlayers();
    }
}
