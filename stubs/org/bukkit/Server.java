// Stand-in for a Minecraft server running Bukkit, not the real one: it loads the plugin that plugin.yml names,
// ticks the scheduler in real time and takes typed lines in place of the console and players:
//   join NAME | op NAME | chat NAME TEXT | move NAME X Y Z | console /COMMAND ARGS | NAME /COMMAND ARGS
package org.bukkit;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerChatEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class Server {
    public final Map<String, Object> description = new Yaml().load(Server.class.getResourceAsStream("/plugin.yml"));
    public final CommandSender console = new CommandSender("CONSOLE");
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private JavaPlugin plugin;

    public Server() throws ReflectiveOperationException {
        Bukkit.server = this;
        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.onEnable();
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public Player getPlayerExact(String name) {
        return players.get(name.toLowerCase());
    }

    public Player getPlayer(String name) {
        Player exact = getPlayerExact(name);
        // A name that only starts several player names gives the first to join here, whereas
        // Bukkit's getPlayer picks the one whose name length is closest.
        return exact != null ? exact : players.values().stream()
                .filter(player -> player.getName().toLowerCase().startsWith(name.toLowerCase())).findFirst().orElse(null);
    }

    public void broadcastMessage(String message) {
        // Every player gets broadcasts here with no permission check, whereas Bukkit sends only to
        // holders of its user broadcast permission.
        players.values().forEach(player -> player.sendMessage(message));
        console.sendMessage(message);
    }

    public void handle(String line) throws ReflectiveOperationException {
        String[] words = line.trim().split(" +");
        if (words[0].equals("join")) {
            players.put(words[1].toLowerCase(), new Player(words[1]));
        } else if (words[0].equals("op")) {
            getPlayerExact(words[1]).op = true;
        } else if (words[0].equals("chat")) {
            Player player = getPlayerExact(words[1]);
            PlayerChatEvent event = new PlayerChatEvent(player);
            pluginManager.callEvent(event);
            if (!event.isCancelled()) {
                broadcastMessage("<" + player.getName() + "> " + line.trim().split(" +", 3)[2]);
            }
        } else if (words[0].equals("move")) {
            Player player = getPlayerExact(words[1]);
            PlayerMoveEvent event = new PlayerMoveEvent(player);
            player.teleported = false;
            pluginManager.callEvent(event);
            if (!event.isCancelled() && !player.teleported) {
                player.location = new Location(Double.parseDouble(words[2]), Double.parseDouble(words[3]),
                        Double.parseDouble(words[4]));
            }
            System.out.println(player.getName() + " stands at " + player.getLocation());
        } else if (words.length > 1 && words[1].startsWith("/")) {
            CommandSender sender = words[0].equals("console") ? console : getPlayerExact(words[0]);
            String label = words[1].substring(1);
            Map<?, ?> declared = (Map<?, ?>) ((Map<?, ?>) description.get("commands")).get(label.toLowerCase());
            if (declared == null) {
                sender.sendMessage("Unknown command.");
                return;
            }
            Command command = new Command(((String) declared.get("usage")).replace("<command>", label));
            if (!plugin.onCommand(sender, command, label, Arrays.copyOfRange(words, 2, words.length))) {
                sender.sendMessage(command.usage);
            }
        } else {
            System.out.println("Unknown line: " + line);
        }
    }

    public static void main(String[] args) throws Exception {
        System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
        Server server = new Server();
        Thread ticker = new Thread(() -> {
            try {
                while (true) {
                    Thread.sleep(50);
                    synchronized (server) {
                        server.scheduler.tick();
                    }
                }
            } catch (InterruptedException e) {
                // the server stops
            }
        });
        ticker.setDaemon(true);
        ticker.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            synchronized (server) {
                try {
                    server.handle(line);
                } catch (Exception e) {
                    e.printStackTrace(System.out);
                }
            }
        }
        ticker.interrupt();
        server.plugin.onDisable();
    }
}
