/*
 * Rewrites chat at HIGHEST priority before it is sent: whole-word names of online players become
 * aqua @-mentions and the named player hears a sound, and tokens containing '#' turn aqua and are
 * logged. Each step scans tokens of the original message but edits newmessage, which is set on the
 * event at the end. logHashtag keeps an index of distinct tags in the plugin's folder and appends
 * the speaker's display name and message to one file per lowercased tag. Separate permissions gate
 * mentions and hashtags, and the hashtag-logging flag gates the file writes.
 */
package me.pelrerio.playertags.listeners;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.pelrerio.playertags.PlayerTags;
import me.pelrerio.playertags.exceptions.HashtagException;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

public class Listeners implements Listener
{
    private PlayerTags plugin;
    
    public Listeners(PlayerTags instance)
    {
        this.plugin = instance;
    }
    
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPlayerChat(AsyncPlayerChatEvent event)
    {        
        Player p = event.getPlayer();
        String message = event.getMessage();
        
        // Tokens come from the original message, so rewrites of newmessage never change which
        // words are examined; consecutive spaces give empty tokens, which match nothing below.
        String[] messageArgs = message.split(" ");
        
        String newmessage = event.getMessage();
        
        if(p.hasPermission("playertahgs.tag"))
        {
            for(String arg : messageArgs)
            {
                // The break stops at the first online player whose name is a whole word in the
                // token, so each token pings at most one player.
                for(Player player : Bukkit.getOnlinePlayers())
                {
                    // The name may be wrapped in punctuation: "Steve!" or "@Steve," matches for
                    // Steve, while "Steves" does not.
                    if(arg.matches(".*\\b" + player.getName() + "\\b.*"))
                    {
                        if(arg.contains("@"+player.getName()))
                        {
                            // This replaces every occurrence not yet highlighted in the whole
                            // message, not just this token. For example, "hi @Steve" becomes
                            // "hi §b@Steve§r".
                            newmessage = newmessage.replaceAll("(?<!" + ChatColor.AQUA + ")@" + player.getName() + "\\b", ChatColor.AQUA + "@" + player.getName() + ChatColor.RESET);
                        }
                        else
                        {
                            // Bare names gain an '@': "hi Steve" becomes "hi §b@Steve§r". The
                            // lookbehind skips names already preceded by '@', so a name rewritten
                            // for an earlier token is not wrapped again.
                            newmessage = newmessage.replaceAll("(?<![@\\w])" + player.getName() + "\\b", ChatColor.AQUA + "@" + player.getName() + ChatColor.RESET);
                        }

                        // Runs once per matching token at volume 10 and pitch 2, so naming a
                        // player twice plays the sound twice.
                        player.playSound(player.getLocation(), Sound.NOTE_PLING, 10, 2);
                        break;
                    }
                }
            }
        }
        if(p.hasPermission("playertahgs.hashtag"))
        {    
            for(String arg : messageArgs)
            {
                if(arg.contains("#"))
                {
                    String colorarg = ChatColor.AQUA + arg + ChatColor.RESET;
                    newmessage = newmessage.replaceAll("(?<=^| )" + Pattern.quote(arg) + "(?= |$)", Matcher.quoteReplacement(colorarg));
                    
                    // Every '#' is removed, so "#cats" and "cats#" are both logged as "cats".
                    String rawarg = arg.replaceAll("#", "");
                    // Passes newmessage as colored so far, so only this and earlier hashtag tokens
                    // appear aqua in the logged line.
                    this.logHashtag(event.getPlayer(), newmessage, rawarg);
                }
            }
        }
        
        //////////////////// MANUALLY FINAGLE PLAYERTAHGS FOR ROYAL AWESOMENESS \\\\\\\\\\\\\\\\\\\\
        if(p.hasPermission("playertahgs.tag"))
        {
            // Compares the untouched message and, on a match, replaces newmessage outright,
            // dropping any highlighting done above.
            if(message.equalsIgnoreCase("PlayerTahgs") || 
               message.equalsIgnoreCase("@PlayerTahgs") || 
               message.equalsIgnoreCase("PlayerTags") || 
               message.equalsIgnoreCase("@PlayerTags"))
            {
                newmessage = ChatColor.RED + "@" + ChatColor.GOLD + "P" + ChatColor.YELLOW + "l" + ChatColor.GREEN + "a" + ChatColor.DARK_AQUA + "y" + ChatColor.BLUE + "e" + ChatColor.DARK_BLUE + "r" + ChatColor.DARK_PURPLE + "T" + ChatColor.LIGHT_PURPLE + "a" + ChatColor.RED + "h" + ChatColor.GOLD + "g" + ChatColor.YELLOW + "s";
            }
        }
        if(p.hasPermission("playertahgs.hashtag"))
        {
            if(message.equalsIgnoreCase("#PlayerTags") || message.equalsIgnoreCase("#PlayerTahgs"))
            {
                newmessage = ChatColor.RED + "#" + ChatColor.GOLD + "P" + ChatColor.YELLOW + "l" + ChatColor.GREEN + "a" + ChatColor.DARK_AQUA + "y" + ChatColor.BLUE + "e" + ChatColor.DARK_BLUE + "r" + ChatColor.DARK_PURPLE + "T" + ChatColor.LIGHT_PURPLE + "a" + ChatColor.RED + "h" + ChatColor.GOLD + "g" + ChatColor.YELLOW + "s";
            }
        }
        //////////////////// MANUALLY FINAGLE PLAYERTAHGS FOR ROYAL AWESOMENESS \\\\\\\\\\\\\\\\\\\\
        
        event.setMessage(newmessage);
    }
    
    /**
     * Synchronized on this listener so concurrent chat threads cannot interleave the index check
     * with its append. A null hashName throws whether or not logging is on; otherwise nothing
     * happens while hashtag-logging is false.
     */
    private synchronized void logHashtag(Player player, String playerMessage, String hashName)
    {
        if(this.plugin.getConfig().getBoolean("hashtag-logging") && hashName != null)
        {
            //Hashtags become file names, so path separators must not lead outside the folder
            if(hashName.contains("/") || hashName.contains("\\"))
            {
                return;
            }
            try
            {    
                File allHashtags = new File(this.plugin.folder, "allhashtags.hashtag");
                if(!allHashtags.exists())
                {
                    allHashtags.createNewFile();
                }
                
                boolean alreadyInside = false;
                try
                {
                    BufferedReader reader = new BufferedReader(new FileReader(allHashtags));
                    
                    String textLine;
                    ArrayList<String> words = new ArrayList<String>();
                    
                    while((textLine = reader.readLine()) != null)
                    {
                        for(String word : textLine.split("<§NEWLINE§>")) words.add(word);
                    }
                    
                    for(String word : words)
                    {
                        // Matches a whole entry, in any case as the file name is: "#category"
                        // being indexed does not count "cat" as present, "#cat" counts "Cat".
                        if((", " + word + ", ").toLowerCase().contains((", " + ChatColor.AQUA + "#" + hashName + ", ").toLowerCase()))
                        {
                            alreadyInside = true;
                            break;
                        }
                    }
                    
                    reader.close();
                }
                catch(Exception e)
                {
                    // The wrapped failure is caught by the outer handler, so the player is told
                    // and nothing gets appended.
                    throw new HashtagException("Error while performing hashtag check!", e);
                }
                
                if(!alreadyInside)
                {    
                    PrintWriter allH = new PrintWriter(new BufferedWriter(new FileWriter(allHashtags, true)));
                    // The first entry gets no separator: an empty index becomes "§b#cat", and a
                    // later #dog makes it "§b#cat, §b#dog", still one line.
                    allH.print((allHashtags.length() == 0) ? (ChatColor.AQUA + "#" + hashName) : (", " + ChatColor.AQUA + "#" + hashName));
                    allH.close();
                }
                
                // Lowercased so #Cat and #cat share one file, the name onCommand looks up.
                File hFile = new File(this.plugin.folder, hashName.toLowerCase() + ".hashtag");
                if(!hFile.exists()) hFile.createNewFile();
                
                PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(hFile, true)));
                // One line per use: display name, a gray colon, then the message.
                out.println(player.getDisplayName() + ChatColor.GRAY + ": " + ChatColor.RESET + playerMessage);
                out.close();
            }
            catch(Exception e)
            {
                // Every failure in the block lands here; the player gets a short notice and the
                // log gets the tag, player name and stack trace.
                player.sendMessage(ChatColor.RED + "There's been an error logging your hashtag!");
                this.plugin.getLogger().warning("A hashtag \"" + hashName + "\" by " + player.getName() + " has failed to be logged! Errors below:");
                e.printStackTrace();
            }
        }
        else
        {
            if(hashName == null)
            {
                throw new HashtagException("Cannot log a null hashtag!");
            }
        }
    }
}
