/* Stand-in for the game server: loads one plug-in, turns typed player actions into its events and prints what it sends. */
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Server;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerAdvancementDoneEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerLevelChangeEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class StandInServer implements Server, PluginManager {
    private final File folder;
    private final PrintStream out;
    private final Map<String, StandInPlayer> players = new LinkedHashMap<>();
    private final Set<String> ops = new HashSet<>();
    private final List<Map.Entry<Listener, Method>> handlers = new ArrayList<>();
    private final ConsoleCommandSender console;
    private JavaPlugin plugin;

    /** A server whose plug-ins keep their data in folder/plugins/NAME and whose output goes to out. */
    public StandInServer(File folder, PrintStream out) {
        this.folder = folder;
        this.out = out;
        console = message -> out.println("[Console] " + message);
        Bukkit.setServer(this);
    }

    /** java -jar stand-in-server.jar PLUGIN.jar, then one action a line on standard input. */
    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(new File("."), System.out);
        server.load(new URLClassLoader(new URL[] {new File(args[0]).toURI().toURL()}, StandInServer.class.getClassLoader()));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            server.run(line);
        }
    }

    /** Creates the main class that the loader's plugin.yml names, and enables it. */
    public void load(ClassLoader loader) throws Exception {
        PluginDescriptionFile description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            description = new PluginDescriptionFile(in);
        }
        plugin = (JavaPlugin) Class.forName(description.getMain(), true, loader).getConstructor().newInstance();
        plugin.init(description, new File(folder, "plugins/" + description.getName()));
        // The plug-in's onLoad is never called here, whereas Bukkit calls it when loading the
        // plug-in, before onEnable.
        plugin.onEnable();
        out.println("Enabled " + description.getName() + " " + description.getVersion());
    }

    /** Carries out one action; README.md lists them. */
    public void run(String line) {
        String[] word = line.trim().split(" +");
        try {
            switch (word[0]) {
                case "" -> { }
                case "join" -> join(word[1], word.length > 2 ? word[2] : "127.0.0.1");
                case "quit" -> {
                    callEvent(new PlayerQuitEvent(player(word[1])));
                    players.remove(word[1]);
                }
                case "chat" -> callEvent(new AsyncPlayerChatEvent(player(word[1]), rest(line, 2)));
                case "cmd" -> command(player(word[1]), rest(line, 2));
                case "console" -> command(console, rest(line, 1));
                case "death" -> die(player(word[1]), null, rest(line, 2));
                case "kill" -> die(player(word[2]), player(word[1]), rest(line, 3));
                case "level" -> callEvent(new PlayerLevelChangeEvent(player(word[1]), Integer.parseInt(word[2]), Integer.parseInt(word[3])));
                case "advancement" -> {
                    NamespacedKey key = new NamespacedKey(word[2]);
                    callEvent(new PlayerAdvancementDoneEvent(player(word[1]), () -> key));
                }
                case "place" -> callEvent(new BlockPlaceEvent(block(word), player(word[1])));
                case "break" -> callEvent(new BlockBreakEvent(block(word), player(word[1])));
                case "hold" -> player(word[1]).itemInHand = new ItemStack(Material.valueOf(word[2]));
                case "move" -> player(word[1]).location = location(word, 2);
                case "op" -> ops.add(word[1]);
                case "deop" -> ops.remove(word[1]);
                default -> out.println("Unknown action: " + word[0]);
            }
        } catch (Exception e) {
            out.println("Error in '" + line + "': " + e);
        }
    }

    private void join(String name, String address) throws Exception {
        StandInPlayer player = new StandInPlayer(name, new InetSocketAddress(InetAddress.getByName(address), 0), ops, out);
        players.put(name, player);
        callEvent(new PlayerJoinEvent(player));
    }

    private void die(StandInPlayer victim, Player killer, String deathMessage) {
        victim.killer = killer;
        callEvent(new PlayerDeathEvent(victim, deathMessage));
    }

    /** Fires the command line's event for a player, then runs the plug-in's command if it names one. */
    private void command(CommandSender sender, String line) {
        if (sender instanceof Player player) {
            callEvent(new PlayerCommandPreprocessEvent(player, line));
        }
        // The command runs even if a handler cancelled the preprocess event, and it is parsed from
        // the original line rather than from the event's message; Bukkit skips a cancelled command
        // and dispatches the possibly changed message.
        String[] word = line.replaceFirst("^/", "").split(" +");
        PluginCommand command = plugin.getCommand(word[0]);
        if (command == null) {
            sender.sendMessage("Unknown command.");
        } else {
            command.execute(sender, word[0], Arrays.copyOfRange(word, 1, word.length));
        }
    }

    private StandInPlayer player(String name) {
        StandInPlayer player = players.get(name);
        if (player == null) {
            throw new IllegalArgumentException("no player named " + name + " is online");
        }
        return player;
    }

    private static String rest(String line, int words) {
        return line.trim().split(" +", words + 1)[words];
    }

    private static Location location(String[] word, int at) {
        return new Location(Double.parseDouble(word[at]), Double.parseDouble(word[at + 1]), Double.parseDouble(word[at + 2]));
    }

    private static Block block(String[] word) {
        Material type = Material.valueOf(word[2]);
        Location location = location(word, 3);
        return new Block() {
            public Material getType() {
                return type;
            }

            public Location getLocation() {
                return location;
            }
        };
    }

    public Collection<? extends Player> getOnlinePlayers() {
        return players.values();
    }

    public int getMaxPlayers() {
        // Fixed at 20 here, while Bukkit reports the server's configured player limit.
        return 20;
    }

    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    public PluginManager getPluginManager() {
        return this;
    }

    /**
     * The owner is ignored and only public methods are taken. Bukkit also registers the non-public
     * handler methods that the listener's class declares, and it refuses a plug-in that is not
     * enabled.
     */
    public void registerEvents(Listener listener, Plugin owner) {
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class)) {
                handlers.add(Map.entry(listener, method));
            }
        }
    }

    /** Calls each handler whose parameter takes the event; one that throws is reported, and the rest go on. */
    public void callEvent(Event event) {
        // Handlers run in the order they were registered, and EventHandler priority and
        // ignoreCancelled are not consulted. Bukkit orders handlers by priority and skips
        // cancelled events for handlers that ignore them.
        for (Map.Entry<Listener, Method> handler : handlers) {
            if (handler.getValue().getParameterTypes()[0].isInstance(event)) {
                try {
                    handler.getValue().invoke(handler.getKey(), event);
                } catch (ReflectiveOperationException e) {
                    out.println("Could not pass " + event.getClass().getSimpleName() + " to " + handler.getValue().getName() + ": " + e.getCause());
                }
            }
        }
    }
}
