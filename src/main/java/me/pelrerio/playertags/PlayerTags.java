/*
 * Sets up the plugin on enable (default config, the chat listener, and the hashtag folder with its
 * index file) and answers two commands. /playertahgs prints an info banner. /hashtags reads back
 * the files that Listeners writes into folder: the index file when given "all", or one tag's
 * message file when given a tag name. Both read paths go line by line, split each line on a marker
 * string and send every piece to the sender as its own message. The hashtag-logging config flag
 * gates /hashtags just as it gates the writing in Listeners.
 */
package me.pelrerio.playertags;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;

import me.pelrerio.playertags.listeners.Listeners;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

public class PlayerTags extends JavaPlugin
{
    /**
     * Built during field initialization with a reference to this plugin, so Listeners can read the
     * config and folder; it only receives chat events once onEnable registers it.
     */
    Listeners listener = new Listeners(this);
    /**
     * A relative path, so java.io.File resolves it against the server process's working directory,
     * not the plugin's data folder.
     */
    public String folderPath = "plugins/PlayerTahgs/Hashtags";
    /**
     * Shared with Listeners, which writes the index and per-tag files here; onCommand reads them
     * back from the same place.
     */
    public File folder = new File(folderPath);
    
    @Override
    public void onEnable()
    {
        //Setup the config.yml
        getConfig();
        // Copies the bundled config.yml into the data folder only when no file is there yet, so an
        // edited config survives restarts.
        saveDefaultConfig();
        //END Setup the config.yml
        
        getLogger().info("Enabling listeners...");
        try
        {
            // Must happen before chat arrives, otherwise no names are highlighted and no hashtags
            // are logged.
            Bukkit.getServer().getPluginManager().registerEvents(this.listener, this);
            getLogger().info("Listeners enabled successfully!");
        }
        catch(Exception e)
        {
            getLogger().info("There's been a problem while enabling the listeners! Errors below:");
            e.printStackTrace();
            getLogger().warning("Plugin disabling due to a listener error...");
            this.onDisable();
            Bukkit.getServer().getPluginManager().disablePlugin(this);
        }
        
        //Make sure the folder and file for logging hashtags exist
        getLogger().info("Setting up hashtags...");
        File folder = new File(folderPath);
        if(!folder.exists())
        {
            // mkdirs also creates missing parent directories; a false result is only logged and
            // start-up carries on.
            if(!folder.mkdirs())
            {
                getLogger().warning("There was a problem setting up the folders!");
            }
        }
        // Index of every distinct hashtag; Listeners appends entries separated by ", ", so it
        // normally holds a single line.
        File allHashtags = new File(folder, "allhashtags.hashtag");
        if(!allHashtags.exists())
        {
            getLogger().info("Creating needed files...");
            try
            {
                allHashtags.createNewFile();
            }
            catch(Exception e)
            {
                getLogger().warning("Files failed to be created! Errors below:");
                e.printStackTrace();
            }
        }
        
        PluginDescriptionFile pdf = this.getDescription();
        getLogger().info(pdf.getName() + " v" + pdf.getVersion() + " by ExampleDev has been enabled!");
    }
    
    @Override
    public void onDisable()
    {
        PluginDescriptionFile pdf = this.getDescription();
        getLogger().info(pdf.getName() + " v" + pdf.getVersion() + " by ExampleDev has been disabled!");
    }
    
    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args)
    {   
        // The aliases listed in the banner resolve to the registered command name before this
        // method sees them, so only the two names are compared.
        if(cmd.getName().equalsIgnoreCase("playertahgs"))
        {
            sender.sendMessage(ChatColor.BLUE + "-----------------------------------------------------");
            sender.sendMessage(ChatColor.AQUA + "" + ChatColor.BOLD + "PlayerTahgs v" + this.getDescription().getVersion() + " by ExampleDev");
            sender.sendMessage(ChatColor.DARK_AQUA + "http://dev.bukkit.org/server-mods/playertahgs");
            sender.sendMessage(ChatColor.RED + "Commands:");
            sender.sendMessage(ChatColor.RED + "/playertahgs");
            sender.sendMessage(ChatColor.RED + "/hashtags [aliases: /hashtag /listhashtags /listhashtag]");
            sender.sendMessage(ChatColor.BLUE + "-----------------------------------------------------");
            return true;
        }
        else
        if(cmd.getName().equalsIgnoreCase("hashtags"))
        {
            // With hashtag-logging false no file is read, even if files from earlier logging
            // exist.
            if(!this.getConfig().getBoolean("hashtag-logging"))
            {
                sender.sendMessage(ChatColor.RED + "Hashtag-logging has been disabled inside the config!");
                return true;
            }
            
            File allHashtags = new File(this.folder, "allhashtags.hashtag");
            // With no argument the method falls through to return false, which makes Bukkit show
            // the command's usage text.
            if(args.length != 0)
            {
                if(args[0].equalsIgnoreCase("all"))
                {
                    if(sender.hasPermission("playertahgs.viewall"))
                    {
                        // A missing file and an empty one are both reported as having no hashtags
                        // yet.
                        if(allHashtags.exists() && allHashtags.length() != 0)
                        {
                            try
                            {    
                                sender.sendMessage(ChatColor.AQUA + "All current hashtags:");
                                
                                BufferedReader reader = new BufferedReader(new FileReader(allHashtags));
                                
                                String textLine;
                                ArrayList<String> words = new ArrayList<String>();
        
                                while((textLine = reader.readLine()) != null)
                                {
                                    // A line without the marker stays one piece, so an index
                                    // holding "§b#cat, §b#dog" is sent as one aqua message.
                                    for(String word : textLine.split("<§NEWLINE§>")) words.add(word);
                                }
                                
                                for(String word : words)
                                {
                                    sender.sendMessage(ChatColor.AQUA + word);
                                }
                                
                                reader.close();
                                return true;
                            }
                            catch(Exception e)
                            {
                                // Players see a red notice pointing to the console, the console
                                // sender a plain one; the stack trace goes to the log and the
                                // method then returns true.
                                sender.sendMessage((sender instanceof Player) ? (ChatColor.RED + "An error has occured while reading the file! Errors in console.") : "An error has occured while reading the file! Errors below:");
                                e.printStackTrace();
                            }
                        }
                        else
                        {
                            sender.sendMessage(ChatColor.RED + "There are no hashtags yet!");
                            // Only a missing file is recreated, as onEnable does; an empty one is
                            // left alone.
                            if(!allHashtags.exists())
                            {
                                this.getLogger().info("Creating needed files...");
                                try
                                {
                                    allHashtags.createNewFile();
                                }
                                catch(Exception e)
                                {
                                    this.getLogger().warning("Files failed to be created! Errors below:");
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    else
                    {
                        sender.sendMessage(ChatColor.RED + "You can't view the hashtag list!");
                    }
                    return true;
                }
                else
                {
                    // Any argument other than "all" is treated as a tag name typed without '#',
                    // because Listeners strips every '#' before naming the file.
                    if(sender.hasPermission("playertahgs.viewhashtag"))
                    {
                        // Lowercased the same way Listeners names tag files, so "/hashtags Cat"
                        // reads cat.hashtag.
                        File hFile = new File(this.folder, args[0].toLowerCase() + ".hashtag");
                        //Hashtags are file names, so path separators must not lead outside the folder
                        if(args[0].contains("/") || args[0].contains("\\") || !hFile.exists())
                        {
                            sender.sendMessage(ChatColor.RED + "That hashtag hasn't been used yet!");
                        }
                        else
                        {
                            try
                            {
                                sender.sendMessage(ChatColor.AQUA + "Current messages using " + args[0].toLowerCase() + ":");
                                
                                BufferedReader reader = new BufferedReader(new FileReader(hFile));
                                
                                String textLine;
                                ArrayList<String> words = new ArrayList<String>();
        
                                while((textLine = reader.readLine()) != null)
                                {
                                    for(String word : textLine.split("<§NEWLINE§>")) words.add(word);
                                }
                                
                                for(String word : words)
                                {
                                    // Sent without an added color because each stored line already
                                    // carries the display name and color codes written by
                                    // Listeners.
                                    sender.sendMessage(word);
                                }
                                
                                reader.close();
                                return true;
                            }
                            catch(Exception e)
                            {
                                sender.sendMessage((sender instanceof Player) ? (ChatColor.RED + "An error has occured while reading the file! Errors in console.") : "An error has occured while reading the file! Errors below:");
                                e.printStackTrace();
                            }
                        }
                    }
                    else
                    {
                        sender.sendMessage(ChatColor.RED + "You can't view hashtags!");
                    }
                    return true;
                }
            }
        }
        // Reached for any other command name and for /hashtags without an argument.
        return false;
    }
}
