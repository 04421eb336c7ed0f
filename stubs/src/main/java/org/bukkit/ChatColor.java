package org.bukkit;

/**
 * Stand-in for the Bukkit API: a chat colour or format, written as '§' and its code.
 */
public enum ChatColor
{
    AQUA('b'), BLUE('9'), DARK_AQUA('3'), DARK_BLUE('1'), DARK_PURPLE('5'), LIGHT_PURPLE('d'), RED('c'),
    GOLD('6'), YELLOW('e'), GREEN('a'), GRAY('7'), BOLD('l'), RESET('r');

    private final char code;

    ChatColor(char code)
    {
        this.code = code;
    }

    @Override
    public String toString()
    {
        return "\u00A7" + code;
    }
}
