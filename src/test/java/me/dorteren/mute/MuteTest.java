package me.dorteren.mute;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class MuteTest {
    static final File CONFIG = new File("plugins/Mute/config.yml");
    Server server;
    Player alex;
    Player steve;

    @BeforeEach
    void removeConfig() {
        // delete returns false when no file exists, which is harmless; without it a config left by
        // an earlier test would survive, because saveDefaultConfig never overwrites an existing
        // file.
        CONFIG.delete();
    }

    void start() throws Exception {
        // Constructing Server sets Bukkit.server and enables the plugin, so start must run before
        // anything else touches server.
        server = new Server();
        // Only Steve is opped, so only his hasPermission returns true; the refusal cases rely on
        // Alex lacking permission.
        run("join Alex", "join Steve", "op Steve");
        alex = server.getPlayerExact("Alex");
        steve = server.getPlayerExact("Steve");
    }

    void run(String... lines) throws Exception {
        for (String line : lines) {
            server.handle(line);
        }
    }

    void waitSeconds(double seconds) {
        // The loop runs while i is below seconds times 20: 1.95 gives 39 ticks and 0.05 gives one
        // more, so together they reach exactly the 40 ticks of a 2-second mute.
        for (int i = 0; i < seconds * 20; i++) {
            server.getScheduler().tick();
        }
    }

    /** Runs a line and checks the first messages that reach {@code to}. */
    void expect(String line, CommandSender to, String... messages) throws Exception {
        // Clearing first means only messages caused by this line are compared.
        to.messages.clear();
        run(line);
        // The subList keeps at most messages.length entries, so later extra messages are ignored,
        // but too few messages makes the sizes differ and the check fail.
        assertEquals(List.of(messages), to.messages.subList(0, Math.min(messages.length, to.messages.size())));
    }

    @Test
    void startWritesDefaultConfig() throws Exception {
        start();
        // The saved file must match the jar's config.yml byte for byte.
        assertEquals(new String(getClass().getResourceAsStream("/config.yml").readAllBytes()), Files.readString(CONFIG.toPath()));
    }

    @Test
    void muteBlocksChatUntilTimeIsUp() throws Exception {
        start();
        expect("Steve /mute Alex 2", alex, "§lYou were muted by Steve for 2 seconds.",
                "§l§b[MutePlus] §aSteve§6 Has muted §aAlex§6 For §a2§6 Seconds!");
        assertTrue(steve.messages.contains("§aAlex§6 Sucsessfully muted for §a2§6 Seconds!"));
        expect("chat Alex hi", alex, "§cYou are muted! §7Wait until your time is up.");
        // After 39 of the 40 ticks the mute still holds, so Alex's chat is cancelled and nothing
        // reaches Steve.
        waitSeconds(1.95);
        steve.messages.clear();
        run("chat Alex hi");
        assertEquals(List.of(), steve.messages);
        alex.messages.clear();
        // The 40th tick runs the scheduled un-mute task.
        waitSeconds(0.05);
        assertEquals(List.of("§aYou are now un-muted!"), alex.messages);
        expect("chat Alex hi", steve, "<Alex> hi");
        // If unmute left the first mute's 1-second task pending, that task would end the second
        // mute after one more second and the last expect would fail.
        run("Steve /mute Alex 1", "Steve /unmute Alex", "Steve /mute Alex 2");
        waitSeconds(1);
        expect("chat Alex hi", alex, "§cYou are muted! §7Wait until your time is up.");
    }

    @Test
    void unmuteLetsChatThrough() throws Exception {
        start();
        run("Steve /mute Alex 60");
        expect("Steve /unmute Alex", alex, "§l§b[MutePlus] §aSteve§6 Has unmuted §aAlex", "§lYou were unmuted by Steve");
        assertTrue(steve.messages.contains("§aAlex§6 Sucsessfully Unmuted"));
        expect("chat Alex hi", steve, "<Alex> hi");
    }

    @Test
    void freezeUndoesMovesUntilTimeIsUp() throws Exception {
        start();
        expect("Steve /freeze Alex 1", alex, "§l§b[MutePlus] §aSteve§6 Has frozen §aAlex§6 For §a1§6 Seconds!",
                "§lYou were frozen by Steve for 1 seconds.");
        assertTrue(steve.messages.contains("§aAlex§6 Sucsessfully frozen for §a1§6 Seconds!"));
        run("move Alex 1 2 3");
        // The move is undone, so Alex stays at the origin where every Player starts.
        assertEquals("0.0 0.0 0.0", alex.getLocation().toString());
        // Freezing does not block chat.
        expect("chat Alex hi", steve, "<Alex> hi");
        alex.messages.clear();
        waitSeconds(1);
        assertEquals(List.of("§aYou are now un-frozen!"), alex.messages);
        run("move Alex 1 2 3");
        assertEquals("1.0 2.0 3.0", alex.getLocation().toString());
        run("Steve /freeze Alex 1", "Steve /unfreeze Alex", "Steve /freeze Alex 2");
        waitSeconds(1);
        run("move Alex 4 5 6");
        assertEquals("1.0 2.0 3.0", alex.getLocation().toString());
    }

    @Test
    void unfreezeLetsMovesThrough() throws Exception {
        start();
        run("Steve /freeze Alex 60");
        // Server.getPlayer matches "al" as a prefix of Alex, and the messages echo the typed name
        // rather than the full one.
        expect("Steve /unfreeze al", alex, "§l§b[MutePlus] §aSteve§6 Has de-frost §aal", "§lYou were unfrozen by Steve");
        assertTrue(steve.messages.contains("§aal§6 Sucsessfully Unfrozen!"));
        run("move Alex 1 2 3");
        assertEquals("1.0 2.0 3.0", alex.getLocation().toString());
    }

    @Test
    void checkListsMutedAndFrozen() throws Exception {
        start();
        run("Steve /mute Alex 5", "Steve /freeze Alex 7");
        // Mutes are listed before freezes, each with the time given to the command.
        expect("Alex /check", alex, "§2[Player Names] §bꦃ§2 [Time they were mute for]", "[Alex]➺[5]",
                "§b[Player Names] §bꦃ§b [Time they were frozen for]", "[Alex]➺[7]");
        expect("Alex /check Alex", alex, "§bAlex is mute for: 5", "§bAlex is frozen for: 7");
        // A player who is neither muted nor frozen shows 0 for both.
        expect("Alex /check Steve", alex, "§bSteve is mute for: 0", "§bSteve is frozen for: 0");
        // The trailing usage line comes from plugin.yml, which Server sends only when onCommand
        // returns false.
        expect("Alex /check Bob", alex, "§4Bob is not online!", "/check [player]");
    }

    @Test
    void clearEmptiesBothLists() throws Exception {
        start();
        run("Steve /mute Alex 60", "Steve /freeze Alex 60");
        expect("Steve /clear", steve, "§aLoading...", "§aCleaning...", "§4Cleaning finished, ");
        // Exactly three messages, so /clear sends nothing beyond these.
        assertEquals(3, steve.messages.size());
        expect("chat Alex hi", steve, "<Alex> hi");
        run("move Alex 1 2 3");
        assertEquals("1.0 2.0 3.0", alex.getLocation().toString());
        expect("Steve /clear now", steve, "Too many arguments!", "/clear");
    }

    @Test
    void muteRefusesBadInput() throws Exception {
        start();
        expect("Steve /mute", steve, "§bUsage: /mute PlayerName Time");
        // This usage text has two spaces, unlike the one for a bare /mute.
        expect("Steve /mute Alex", steve, "§bUsage: /mute  PlayerName Time");
        expect("Steve /mute Bob 5", steve, "§cBob is not online!");
        expect("Steve /mute Alex 1.5", steve, "§4Please input a valid ammount of time.");
        expect("Steve /mute Alex 301", steve, "§6Heh thats a litle bit too much, try with less than 300 seconds");
        expect("Alex /mute Steve 5", alex, "§4You cant mute this player!");
        // The refused mute leaves Steve able to chat.
        expect("chat Steve hi", alex, "<Steve> hi");
    }

    @Test
    void unmuteRefusesBadInput() throws Exception {
        start();
        // Alex gets only the plugin.yml usage line, so onCommand returned false for lack of
        // permission.
        expect("Alex /unmute Steve", alex, "/unmute <player>");
        expect("Steve /unmute", steve, "§bUsage: /unmute PlayerName");
        expect("Steve /unmute Bob", steve, "§4Bob is not online!");
        expect("Steve /unmute Alex", steve, "§4Alex is not muted!");
    }

    @Test
    void freezeRefusesBadInput() throws Exception {
        start();
        expect("Steve /freeze", steve, "§bUsage: /freeze PlayerName Time");
        expect("Steve /freeze Alex", steve, "§bUsage: /freeze  PlayerName Time");
        expect("Steve /freeze Bob 5", steve, "§cBob is not online!");
        expect("Steve /freeze Alex 1.5", steve, "§4Input a valid ammount of time!");
        expect("Steve /freeze Alex 301", steve, "§6Heh thats a litle bit too much, try with less than300 seconds");
        expect("Alex /freeze Steve 5", alex, "§4You cant freeze this player!");
        run("move Steve 1 2 3");
        assertEquals("1.0 2.0 3.0", steve.getLocation().toString());
    }

    @Test
    void unfreezeRefusesBadInput() throws Exception {
        start();
        expect("Alex /unfreeze Steve", alex, "/unfreeze <player>");
        expect("Steve /unfreeze", steve, "§bUsage: /unfreeze PlayerName");
        expect("Steve /unfreeze Bob", steve, "§4Bob is not online!");
        expect("Steve /unfreeze Alex", steve, "§4Alex is not frozen!");
    }

    @Test
    void broadcastsOffInConfigAreSilent() throws Exception {
        // Writing the file before start keeps saveDefaultConfig from copying the default over it.
        CONFIG.getParentFile().mkdirs();
        Files.writeString(CONFIG.toPath(), "BroadcastMute: false\nBroadcastUnmute: false\n"
                + "BroadcastFreeze: false\nBroadcastUnfreeze: false\nMaxMuteTime: 60\nMaxFreezeTime: 60\n");
        start();
        run("Steve /mute Alex 5", "Steve /unmute Alex", "Steve /freeze Alex 5", "Steve /unfreeze Alex");
        // broadcastMessage also goes to the console, so an empty console list shows that none of
        // the four actions broadcast.
        assertEquals(List.of(), server.console.messages);
        // Alex still gets his four personal notices, one per action.
        assertEquals(4, alex.messages.size());
        // The file written above is left as it was.
        assertTrue(Files.readString(CONFIG.toPath()).contains("BroadcastMute: false"));
    }
}
