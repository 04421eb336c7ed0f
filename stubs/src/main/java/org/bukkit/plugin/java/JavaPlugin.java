package org.bukkit.plugin.java;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.logging.Logger;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

/**
 * Stand-in for the Bukkit API: the base class of a plug-in. The server calls init before onEnable;
 * the data folder is plugins/<name> under the working directory, as on a real server.
 */
public abstract class JavaPlugin implements Plugin
{
    private PluginDescriptionFile description;
    private File configFile;
    private FileConfiguration config;

    public final void init(PluginDescriptionFile description)
    {
        this.description = description;
        this.configFile = new File(new File("plugins", description.getName()), "config.yml");
    }

    public void onEnable()
    {
    }

    public void onDisable()
    {
    }

    public boolean onCommand(CommandSender sender, Command command, String label, String[] args)
    {
        return false;
    }

    public PluginDescriptionFile getDescription()
    {
        return description;
    }

    public Logger getLogger()
    {
        return Logger.getLogger(description.getName());
    }

    /**
     * The config.yml in the data folder where it exists, else the one bundled in the plug-in.
     */
    public FileConfiguration getConfig()
    {
        if(config == null)
        {
            try(InputStream stream = configFile.exists() ? new FileInputStream(configFile) : bundledConfig())
            {
                config = new FileConfiguration(stream);
            }
            catch(IOException e)
            {
                throw new UncheckedIOException(e);
            }
        }
        return config;
    }

    /**
     * Copies the bundled config.yml into the data folder, only when none is there.
     */
    public void saveDefaultConfig()
    {
        if(!configFile.exists())
        {
            configFile.getParentFile().mkdirs();
            try(InputStream stream = bundledConfig())
            {
                Files.copy(stream, configFile.toPath());
            }
            catch(IOException e)
            {
                throw new UncheckedIOException(e);
            }
        }
    }

    private InputStream bundledConfig()
    {
        return getClass().getClassLoader().getResourceAsStream("config.yml");
    }
}
