package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Stand-in for a Minecraft server, which is not rebuilt here: it loads one plug-in, runs its
 * commands and passes players' chat through its listeners. What the console, a player or the chat
 * gets is printed to one stream. main reads the console from standard input.
 */
public class StandInServer implements Server, PluginManager
{
    public final CommandSender console = new CommandSender()
    {
        public void sendMessage(String message)
        {
            out.println(message);
        }

        public boolean hasPermission(String permission)
        {
            return true;
        }
    };
    private final PrintStream out;
    private final PluginDescriptionFile description;
    private final JavaPlugin plugin;
    private final Set<String> defaultPermissions = new HashSet<String>();
    private final Map<String, StandInPlayer> players = new LinkedHashMap<String, StandInPlayer>();
    private final List<Listener> listeners = new ArrayList<Listener>();
    private boolean enabled = true;

    /**
     * Reads plugin.yml through the plug-in's class loader, creates its main class and enables it.
     */
    public StandInServer(ClassLoader loader, PrintStream out) throws Exception
    {
        this.out = out;
        try(InputStream stream = loader.getResourceAsStream("plugin.yml"))
        {
            this.description = new PluginDescriptionFile(stream);
        }
        for(Map.Entry<String, Map<String, Object>> permission : description.getPermissions().entrySet())
        {
            if(Boolean.TRUE.equals(permission.getValue().get("default"))) defaultPermissions.add(permission.getKey());
        }
        Bukkit.setServer(this);
        this.plugin = (JavaPlugin) loader.loadClass(description.getMain()).getDeclaredConstructor().newInstance();
        plugin.init(description);
        plugin.onEnable();
    }

    public PluginManager getPluginManager()
    {
        return this;
    }

    public Collection<StandInPlayer> getOnlinePlayers()
    {
        return players.values();
    }

    public void registerEvents(Listener listener, Plugin owner)
    {
        listeners.add(listener);
    }

    public void disablePlugin(Plugin owner)
    {
        if(enabled)
        {
            enabled = false;
            listeners.clear();
            plugin.onDisable();
        }
    }

    /**
     * The player of that name, who comes online with the permissions plugin.yml gives by default.
     */
    public StandInPlayer player(String name)
    {
        if(!players.containsKey(name)) players.put(name, new StandInPlayer(name));
        return players.get(name);
    }

    /**
     * Runs a command line typed without its '/': the label is plugin.yml's command name or an alias.
     */
    public void dispatch(CommandSender sender, String line)
    {
        String[] words = line.split(" ");
        String label = words[0];
        for(Map.Entry<String, Map<String, Object>> command : description.getCommands().entrySet())
        {
            List<?> aliases = (List<?>) command.getValue().getOrDefault("aliases", Collections.emptyList());
            if(enabled && (command.getKey().equalsIgnoreCase(label) || aliases.stream().anyMatch(a -> label.equalsIgnoreCase(a.toString()))))
            {
                String[] args = Arrays.copyOfRange(words, 1, words.length);
                if(!plugin.onCommand(sender, new Command(command.getKey()) {}, label, args) && command.getValue().containsKey("usage"))
                {
                    sender.sendMessage(command.getValue().get("usage").toString().replace("<command>", label));
                }
                return;
            }
        }
        sender.sendMessage("Unknown command: /" + label);
    }

    /**
     * A player types text: a command where it begins with '/', else chat, which goes through the
     * listeners' handlers by priority, lowest first, and is then shown.
     */
    public void chat(String name, String text) throws Exception
    {
        StandInPlayer player = player(name);
        if(text.startsWith("/"))
        {
            dispatch(player, text.substring(1));
            return;
        }
        AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(player, text);
        for(EventPriority priority : EventPriority.values())
        {
            for(Listener listener : listeners)
            {
                for(Method method : listener.getClass().getMethods())
                {
                    EventHandler handler = method.getAnnotation(EventHandler.class);
                    if(handler != null && handler.priority() == priority && method.getParameterTypes()[0].isInstance(event))
                    {
                        method.invoke(listener, event);
                    }
                }
            }
        }
        out.println("<" + player.getDisplayName() + "> " + event.getMessage());
    }

    /**
     * Loads the plug-in jar named first, then reads lines until "stop": "/command args" from the
     * console, or "Name: text" from a player.
     */
    public static void main(String[] args) throws Exception
    {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%3$s] %4$s: %5$s%n");
        URLClassLoader loader = new URLClassLoader(new URL[] { new File(args[0]).toURI().toURL() }, StandInServer.class.getClassLoader());
        StandInServer server = new StandInServer(loader, System.out);
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
        Pattern chat = Pattern.compile("(\\w+): (.*)");
        String line;
        while((line = input.readLine()) != null && !line.equals("stop"))
        {
            Matcher matcher = chat.matcher(line);
            try
            {
                if(line.startsWith("/")) server.dispatch(server.console, line.substring(1));
                else if(matcher.matches()) server.chat(matcher.group(1), matcher.group(2));
                else System.out.println("Type /<command> [args], <Name>: <text>, or stop");
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
        server.disablePlugin(server.plugin);
    }

    /**
     * A player: what it is sent, and each sound it hears, is printed with its name.
     */
    public class StandInPlayer implements Player
    {
        public final Set<String> permissions = new HashSet<String>(defaultPermissions);
        private final String name;

        StandInPlayer(String name)
        {
            this.name = name;
        }

        public String getName()
        {
            return name;
        }

        public String getDisplayName()
        {
            return name;
        }

        public Location getLocation()
        {
            return new Location();
        }

        public void playSound(Location location, Sound sound, float volume, float pitch)
        {
            out.println(name + " hears " + sound);
        }

        public void sendMessage(String message)
        {
            out.println("to " + name + ": " + message);
        }

        public boolean hasPermission(String permission)
        {
            return permissions.contains(permission);
        }
    }
}
