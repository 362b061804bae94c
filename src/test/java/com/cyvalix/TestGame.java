package com.cyvalix;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import com.cyvalix.capability.ModCapabilities;
import com.cyvalix.capability.PlayerData;
import com.cyvalix.network.PacketHandler;
import launcher.Game;

/** Starts the mod through the launcher's own code (one game per test class, each in its own JVM) and keeps what the player was sent. */
public final class TestGame {
    public static final List<String> OUT = new ArrayList<>();
    public static Game game;

    private TestGame() {
    }

    /** Loads the mod with the other mods' ids reported as loaded, starts the server and logs the player "Tester" in. */
    public static Game start(String... otherMods) {
        try {
            return start(Files.createTempDirectory("hexworkshop-test"), otherMods);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The same, in a game dir the test filled beforehand (config files, DLC packs, datapacks). */
    public static Game start(Path gameDir, String... otherMods) {
        game = Game.load(gameDir, List.of(otherMods), OUT::add);
        game.startServer("Tester");
        return game;
    }

    /** Runs a command and returns what the player was sent by it. */
    public static List<String> run(String line) {
        int from = OUT.size();
        game.command(line);
        return new ArrayList<>(OUT.subList(from, OUT.size()));
    }

    /** The last line the player was sent. */
    public static String last() {
        return OUT.isEmpty() ? "" : OUT.get(OUT.size() - 1);
    }

    /** The player's data. */
    public static PlayerData data() {
        return ModCapabilities.get(game.player());
    }

    /** Sends a packet as the client does, ticks once and returns what the player was sent. */
    public static List<String> send(Object msg) {
        int from = OUT.size();
        PacketHandler.CHANNEL.sendToServer(msg);
        game.tick(1);
        return new ArrayList<>(OUT.subList(from, OUT.size()));
    }

    /** Clicks the widget showing the text (it must be there) and returns what the player was sent. */
    public static List<String> click(String text) {
        int from = OUT.size();
        if (!game.click(text)) throw new AssertionError("no widget shows " + text);
        return new ArrayList<>(OUT.subList(from, OUT.size()));
    }

    /** What the open screen shows, one line per drawn text. */
    public static String shown() {
        return String.join("\n", game.screen());
    }

    /** Clears the player's data and leaves them with the coins and XP levels. */
    public static void reset(int coins, int levels) {
        run("/hexworkshop clear @s");
        run("/hexworkshop coins set @s " + coins);
        run("/xp add @s -100000 levels");
        run("/xp add @s " + levels + " levels");
    }

    /** The action-bar line the player is sent with the text. */
    public static List<String> told(String text) {
        return List.of("[action bar] " + text);
    }
}
