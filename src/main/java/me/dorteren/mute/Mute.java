/*
 * Runs temporary mutes and freezes of online players, keyed by player name, from chat commands.
 * onCommand dispatches on the typed label. /mute and /freeze record a seconds value in
 * mutedPlayers or frozenPlayers and schedule a server task that removes the entry when the time is
 * up. /unmute and /unfreeze remove it early, /check reports entries and /clear empties both maps.
 * The two event handlers read the same maps on every chat message and every move, cancelling chat
 * for muted names and pulling frozen players back, while the task-id maps let a repeated mute or
 * freeze replace the pending expiry.
 */
package me.dorteren.mute;

import java.util.HashMap;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerChatEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The instance is both the plugin and its own event listener, so command handling, the event
 * handlers and the scheduled expiry tasks all share the maps declared below.
 */
public class Mute extends JavaPlugin implements Listener {
    @Override
    public void onEnable() {
        // Registering this instance as a listener is what makes the chat and move handlers run;
        // without it muted and frozen players would be unaffected.
        this.getServer().getPluginManager().registerEvents(this, this);
        // Copies the bundled config.yml into the data folder only when no file is there yet; an
        // existing file is left as it is.
        this.saveDefaultConfig();
    }

    @Override
    public void onDisable() {
    }

    /**
     * Maps a player name to the seconds given when the mute was set, not the time left; the mere
     * presence of an entry is what blocks chat.
     */
    private HashMap<String, Integer> mutedPlayers = new HashMap<String, Integer>();
    private HashMap<String, Integer> frozenPlayers = new HashMap<String, Integer>();
    /**
     * Holds the scheduler task id of each pending expiry, so a later command on the same name can
     * cancel the old timer; freezeTasks does the same for freezes.
     */
    private HashMap<String, Integer> muteTasks = new HashMap<String, Integer>();
    private HashMap<String, Integer> freezeTasks = new HashMap<String, Integer>();
    // You can edit the prefix to whatever you like!
    String prefix = ChatColor.BOLD + "" + ChatColor.AQUA
            + "[MutePlus] ";
    /**
     * These two flags are read once, when the plugin object is created, which is before onEnable
     * runs, so later config edits do not change them; the unmute and unfreeze flags, by contrast,
     * are read on each command.
     */
    boolean broadcastMute = this.getConfig().getBoolean("BroadcastMute");
    boolean broadcastFreeze = this.getConfig().getBoolean("BroadcastFreeze");

    @Override
    public boolean onCommand(CommandSender sender, Command command,
                             String label, String[] args) {
        // Each branch tests the label, which is the alias the player typed; a false return makes
        // Bukkit show the command's usage text.
        if (label.equalsIgnoreCase("mute")) {
            if (args.length == 0) {
                sender.sendMessage(ChatColor.AQUA + "Usage: /mute PlayerName Time");
                sender.sendMessage(ChatColor.AQUA + "You are missing these: " + ChatColor.DARK_RED + ChatColor.BOLD + "^" + ChatColor.BOLD + "   ^");
            }
            // With no arguments only the usage lines above are sent and the method ends at the
            // final return false.
            if (args.length == 1) {
                sender.sendMessage(ChatColor.AQUA + "Usage: /mute  PlayerName Time");
                sender.sendMessage(ChatColor.AQUA + "You are missing this:  " + ChatColor.DARK_RED + ChatColor.BOLD + "^");
                return false;
            }
            if (args.length == 2) {

                // getPlayerExact needs the full name; partial names are not matched.
                final Player target = Bukkit.getServer().getPlayerExact(args[0]);
                if (target == null) {
                    sender.sendMessage(ChatColor.RED + args[0] + " is not online!");
                    return false;
                }
                if (target != null) {
                    if (isNumeric(args[1])) {
                        int number = Integer.parseInt(args[1]);
                        // The limit is inclusive: with MaxMuteTime at 300, a time of 300 is
                        // accepted and 301 is refused.
                        if (number > this.getConfig().getInt("MaxMuteTime")) {
                            sender.sendMessage(ChatColor.GOLD + "Heh thats a litle bit too much, try with less than "
                                    + this.getConfig().getInt("MaxMuteTime") + " seconds");
                            return false;
                        }

                        // A target holding mute.bypassmute is left unmuted, yet the method still
                        // returns true because the command itself was well formed.
                        if (!target.hasPermission("mute.bypassmute")) {
                            mutedPlayers.put(target.getName(), number);
                            sender.sendMessage(ChatColor.GREEN + args[0]
                                    + ChatColor.GOLD + " Sucsessfully muted for " + ChatColor.GREEN + args[1] + ChatColor.GOLD + " Seconds!");
                            target.sendMessage(ChatColor.BOLD + "You were muted by " + sender.getName() + " for " + number + " seconds.");
                            if (broadcastMute == true) {
                                Bukkit.getServer().broadcastMessage(prefix + ChatColor.GREEN + sender.getName() + ChatColor.GOLD + " Has muted "
                                        + ChatColor.GREEN + args[0] + ChatColor.GOLD + " For " + ChatColor.GREEN + args[1] + ChatColor.GOLD + " Seconds!");
                            }
                            // Cancelling the earlier timer keeps an old mute from ending a newer
                            // one early: muting for 60 seconds and then again for 120 at second 10
                            // would otherwise unmute at second 60.
                            if (muteTasks.containsKey(target.getName())) {
                                Bukkit.getServer().getScheduler().cancelTask(muteTasks.get(target.getName()));
                            }
                            // The delay is in ticks at 20 per second, so 30 seconds becomes 600
                            // ticks; it is read back from the map entry just stored, which equals
                            // number.
                            muteTasks.put(target.getName(), Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(this, new Runnable() {

                                @Override
                                public void run() {
                                    // If the entry is already gone, for example after /unmute or
                                    // /clear, the task ends quietly without telling the player
                                    // anything.
                                    if (mutedPlayers.containsKey(target.getName())) {
                                    } else {
                                        return;
                                    }
                                    mutedPlayers.remove(target.getName());
                                    target.sendMessage(ChatColor.GREEN + "You are now un-muted!");
                                }

                            }, mutedPlayers.get(target.getName()) * 20L));
                        } else {
                            sender.sendMessage("§4You cant mute this player!");
                        }
                        return true;
                    } else {
                        sender.sendMessage(ChatColor.DARK_RED + "Please input a valid ammount of time.");
                        return false;
                    }

                }
            }
        }
        if (label.equalsIgnoreCase("unmute")) {
            // Without mute.unmute nothing is sent and the method reaches the final return false.
            if (sender.hasPermission("mute.unmute")) {
                if (args.length == 0) {
                    sender.sendMessage(ChatColor.AQUA + "Usage: /unmute PlayerName");
                    sender.sendMessage(ChatColor.AQUA + "You are missing this:    " + ChatColor.DARK_RED + ChatColor.BOLD + "^");

                }
                if (args.length == 1) {
                    Player target = Bukkit.getServer().getPlayerExact(
                            args[0]);
                    if (target == null) {
                        sender.sendMessage(ChatColor.DARK_RED + args[0] + " is not online!");
                        return false;
                    } else if (!mutedPlayers.containsKey(target.getName())) {
                        sender.sendMessage(ChatColor.DARK_RED + args[0] + " is not muted!");
                        return false;
                    }
                    // The early returns above guarantee both conditions here, so this block runs
                    // for every online, muted target.
                    if (target != null && mutedPlayers.containsKey(target.getName())) {
                        mutedPlayers.remove(target.getName());
                        boolean broadcastUnmute = this.getConfig().getBoolean("BroadcastUnmute");

                        if (broadcastUnmute == true) {
                            Bukkit.getServer().broadcastMessage(prefix + ChatColor.GREEN + sender.getName() + ChatColor.GOLD + " Has unmuted " + ChatColor.GREEN + args[0]);
                        }
                        sender.sendMessage(ChatColor.GREEN + args[0] + ChatColor.GOLD + " Sucsessfully Unmuted");
                        target.sendMessage(ChatColor.BOLD + "You were unmuted by " + sender.getName());
                        return true;
                    }
                }
            }
        }
        if (label.equalsIgnoreCase("freeze")) {
            if (args.length == 0) {
                sender.sendMessage(ChatColor.AQUA + "Usage: /freeze PlayerName Time");
                sender.sendMessage(ChatColor.AQUA + "You are missing these:    " + ChatColor.DARK_RED + ChatColor.BOLD
                        + "^" + "   " + ChatColor.BOLD + " ^");
            }
            if (args.length == 1) {
                sender.sendMessage(ChatColor.AQUA + "Usage: /freeze  PlayerName Time");
                sender.sendMessage(ChatColor.AQUA + "You are missing this:        " + ChatColor.DARK_RED + ChatColor.BOLD
                        + "^");
                return false;
            }
            if (args.length == 2) {

                final Player target = Bukkit.getServer().getPlayerExact(args[0]);
                if (target == null) {
                    sender.sendMessage(ChatColor.RED + args[0] + " is not online!");
                    return false;
                }
                if (target != null) {
                    if (isNumeric(args[1])) {
                        int number = Integer.parseInt(args[1]);
                        // Same inclusive limit as for mutes, taken from MaxFreezeTime.
                        if (number > this.getConfig().getInt("MaxFreezeTime")) {
                            sender.sendMessage(ChatColor.GOLD + "Heh thats a litle bit too much, try with less than" + this.getConfig()
                                    .getInt("MaxFreezeTime") + " seconds");
                            return false;
                        }
                        if (!target.hasPermission("mute.bypassfreeze")) {
                            frozenPlayers.put(target.getName(), number);
                            if (broadcastFreeze == true) {
                                Bukkit.getServer().broadcastMessage(prefix + ChatColor.GREEN + sender.getName() + ChatColor.GOLD + " Has frozen "
                                        + ChatColor.GREEN + args[0] + ChatColor.GOLD + " For " + ChatColor.GREEN + args[1] + ChatColor.GOLD + " Seconds!");
                            }
                            sender.sendMessage(ChatColor.GREEN + args[0]
                                    + ChatColor.GOLD + " Sucsessfully frozen for " + ChatColor.GREEN + args[1] + ChatColor.GOLD + " Seconds!");
                            target.sendMessage(ChatColor.BOLD + "You were frozen by " + sender.getName() + " for " + number + " seconds.");
                            if (freezeTasks.containsKey(target.getName())) {
                                Bukkit.getServer().getScheduler().cancelTask(freezeTasks.get(target.getName()));
                            }
                            // Mirrors the mute timer: the same seconds-to-ticks conversion,
                            // replacing any pending freeze task for this name.
                            freezeTasks.put(target.getName(), Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(this, new Runnable() {

                                @Override
                                public void run() {
                                    // An entry already removed by /unfreeze or /clear makes the
                                    // task exit without a message.
                                    if (frozenPlayers.containsKey(target
                                            .getName())) {
                                    } else {
                                        return;
                                    }
                                    frozenPlayers.remove(target.getName());
                                    target.sendMessage(ChatColor.GREEN + "You are now un-frozen!");
                                }

                            }, frozenPlayers.get(target.getName()) * 20L));
                        } else {
                            sender.sendMessage("§4You cant freeze this player!");
                        }
                        return true;
                    } else {
                        sender.sendMessage(ChatColor.DARK_RED + "Input a valid ammount of time!");
                        return false;
                    }

                }
            }
        }
        if (label.equalsIgnoreCase("unfreeze")) {
            if (sender.hasPermission("mute.unfreeze")) {
                if (args.length == 0) {

                    sender.sendMessage(ChatColor.AQUA + "Usage: /unfreeze PlayerName");
                    sender.sendMessage(ChatColor.AQUA + "You are missing this:      " + ChatColor.DARK_RED + ChatColor.BOLD + "^");
                }
                if (args.length == 1) {
                    // Unlike the mute lookups, getPlayer also accepts a partial name and returns
                    // the closest online match; the full name it finds is what the map lookups
                    // use.
                    Player target = Bukkit.getServer().getPlayer(args[0]);
                    if (target == null) {
                        sender.sendMessage(ChatColor.DARK_RED + args[0] + " is not online!");
                        return false;
                    }
                    // target is non-null by this point, so only the map test decides.
                    if (!frozenPlayers.containsKey(target.getName()) && target != null) {
                        sender.sendMessage(ChatColor.DARK_RED + args[0] + " is not frozen!");
                        return false;
                    }
                    if (target != null && frozenPlayers.containsKey(target.getName())) {
                        frozenPlayers.remove(target.getName());
                        boolean broadcastUnfreeze = this.getConfig().getBoolean("BroadcastUnfreeze");
                        if (broadcastUnfreeze == true) {
                            Bukkit.getServer().broadcastMessage(prefix + ChatColor.GREEN + sender.getName() + ChatColor.GOLD + " Has de-frost " + ChatColor.GREEN + args[0]);
                        }
                        sender.sendMessage(ChatColor.GREEN + args[0] + ChatColor.GOLD + " Sucsessfully Unfrozen!");
                        target.sendMessage(ChatColor.BOLD + "You were unfrozen by " + sender.getName());
                        return true;
                    }
                }
            }
        }
        // Check and Clear are compared ignoring case, so /check and /clear match too.
        if (label.equalsIgnoreCase("Check")) {
            if (args.length == 0) {
                // mute part
                sender.sendMessage(ChatColor.DARK_GREEN + "[Player Names] " + ChatColor.AQUA + "ꦃ" + ChatColor.DARK_GREEN + " [Time they were mute for]");
                // keySet and values of the same unchanged HashMap iterate in the same order, so
                // names and times line up by position, as in "[Steve, Alex]➺[30, 60]"; the times
                // are the values given when set, not the seconds left.
                sender.sendMessage(mutedPlayers.keySet() + "➺" + mutedPlayers.values());
                sender.sendMessage(ChatColor.AQUA + "[Player Names] " + ChatColor.AQUA + "ꦃ" + ChatColor.AQUA + " [Time they were frozen for]");
                sender.sendMessage(frozenPlayers.keySet() + "➺" + frozenPlayers.values());
                return true;
            }
            if (args.length == 1) {
                // getPlayer may resolve a partial name, and the resolved full name is what gets
                // printed.
                Player target = Bukkit.getServer().getPlayer(args[0]);
                if (target == null) {
                    sender.sendMessage(ChatColor.DARK_RED + args[0] + " is not online!");
                    return false;
                }
                Integer muteTime = mutedPlayers.get(target.getName());
                Integer freezeTime = frozenPlayers.get(target.getName());
                // A player in neither map is reported with 0 for that state, so 0 means not muted
                // or not frozen.
                if (mutedPlayers.get(target.getName()) == null) {
                    muteTime = 0;
                }
                if (frozenPlayers.get(target.getName()) == null) {
                    freezeTime = 0;
                }
                sender.sendMessage(ChatColor.AQUA + target.getName() + " is mute for: " + muteTime);
                sender.sendMessage(ChatColor.AQUA + target.getName() + " is frozen for: " + freezeTime);
                return true;
            }
        }
        if (label.equalsIgnoreCase("Clear")) {
            if (args.length == 0) {
                sender.sendMessage("§aLoading...");
                sender.sendMessage("§aCleaning...");
                // Both maps are emptied, but pending expiry tasks stay scheduled; when they fire
                // they find no entry and exit silently.
                frozenPlayers.clear();
                mutedPlayers.clear();
                onDisable();
                sender.sendMessage("§4Cleaning finished, ");
                return true;
            }
            // Any argument at all makes /clear refuse and leaves both maps untouched.
            if (args.length > 0) {
                sender.sendMessage("Too many arguments!");
                return false;
            }
        }
        return false;
    }

    /**
     * Runs for every chat message; only the presence of the sender's name in mutedPlayers matters.
     * Cancelling keeps the message from others, and the sender gets IfChatWhenMuteMsg instead.
     */
    @EventHandler
    public void pce(PlayerChatEvent e) {
        if (mutedPlayers.containsKey(e.getPlayer().getName())) {
            e.setCancelled(true);
            // The first regex turns & followed by a lowercase hex digit into a section-sign colour
            // code, keeping the digit through group 2, so "&cMuted" becomes "§cMuted"; the later
            // replacements map the k, l, m, n, o and r format codes the same way, and uppercase
            // letters are not converted.
            e.getPlayer().sendMessage(
                    this.getConfig().getString("IfChatWhenMuteMsg")
                            .replaceAll("(&([a-f0-9]))", "§$2")
                            .replaceAll("&k", "§k").replaceAll("&l", "§l")
                            .replaceAll("&m", "§m").replaceAll("&n", "§n")
                            .replaceAll("&o", "§o")
                            .replaceAll("&r", "§r"));

        }
    }

    /**
     * PlayerMoveEvent also fires for head turns, so a frozen player is reset on looking around as
     * well as on walking.
     */
    @EventHandler
    public void pme(PlayerMoveEvent e) {
        if (frozenPlayers.containsKey(e.getPlayer().getName())) {
            Player player = e.getPlayer();
            Location location = player.getLocation();
            // During the move event getLocation still holds the position before this move, so
            // teleporting there snaps the player back; the event itself is not cancelled.
            player.teleport(location);
        }
    }

    /**
     * Accepts exactly the strings Integer.parseInt accepts, so "-5" and "+5" pass while "1.5", "
     * 5" and values beyond the int range fail; callers then parse the string a second time.
     */
    public static boolean isNumeric(String value) {
        try {
            Integer.parseInt(value);
            return true;
        } catch (NumberFormatException nfe) {
            return false;
        }
    }
}
