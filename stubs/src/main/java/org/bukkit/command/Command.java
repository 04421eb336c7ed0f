package org.bukkit.command;

/**
 * Stand-in for the Bukkit API: a command as registered in plugin.yml.
 */
public abstract class Command
{
    private final String name;

    protected Command(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }
}
