/*
 * Types /hexworkshop commands as the test player and checks the chat replies and the coins stored
 * in the player's capability. Tests share one game and one player and do not reset between runs,
 * so each one sets the coins it needs first. The parser refusals, the clamping of large additions,
 * the view, clear, stats and reload subcommands, and the permission gate are each covered once.
 * Reload tests write datapack files into the world folder and check that the registries pick up
 * the edited content.
 */
package com.cyvalix.command;

import static com.cyvalix.TestGame.game;
import static com.cyvalix.TestGame.last;
import static com.cyvalix.TestGame.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import com.cyvalix.TestGame;
import com.cyvalix.capability.ModCapabilities;
import com.cyvalix.capability.PlayerData;
import com.cyvalix.hextech.HextechRegistry;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Jobs A1-A10: the /hexworkshop admin command, typed as the player in the started game. */
class HexCommandTest {
    @BeforeAll
    static void start() {
        TestGame.start();
    }

    /**
     * The capability data of the test player, read fresh on each call.
     */
    private static PlayerData data() {
        return ModCapabilities.get(game.player());
    }

    @Test
    void coinsAddAndSet() {
        run("/hexworkshop coins set @s 0");
        assertEquals("[chat] Updated the coins of Tester (500)", run("/hexworkshop coins add @s 500").get(0));
        assertEquals(500, data().getCoins());
        // Adding MAX_VALUE to 500 would overflow an int; the coins stay at MAX_VALUE, so the
        // addition is capped.
        run("/hexworkshop coins add Tester " + Integer.MAX_VALUE);
        assertEquals(Integer.MAX_VALUE, data().getCoins());
        run("/hexworkshop coins set @s 7");
        assertEquals(7, data().getCoins());
    }

    @Test
    void badArgumentsAreRefusedByTheParser() {
        run("/hexworkshop coins set @s 7");
        // A negative amount is refused by the argument type before the command runs, so the coins
        // stay at 7.
        assertTrue(run("/hexworkshop coins add @s -5").get(0).contains("Integer must not be less than 0"));
        assertTrue(run("/hexworkshop coins add Nobody 5").get(0).startsWith("[chat] "));
        assertTrue(run("/hexworkshop bogus").get(0).contains("Incorrect argument"));
        assertEquals(7, data().getCoins());
    }

    @Test
    void viewShowsCoinsForgesAndHexes() {
        run("/hexworkshop coins set @s 120");
        // With no forges or hexes the view prints forges=0/0hexes, with no space between them.
        assertEquals("[chat] Cyvalix [Tester] coins=120 forges=0/0hexes", run("/hexworkshop view @s").get(0));
    }

    @Test
    void clearWipesTheData() {
        run("/hexworkshop coins set @s 300");
        assertEquals("[chat] Cyvalix: cleared Tester", run("/hexworkshop clear @s").get(0));
        assertEquals(0, data().getCoins());
    }

    @Test
    void tickstatsAndReset() {
        game.tick(3);
        String stats = run("/hexworkshop tickstats").get(0);
        assertTrue(stats.startsWith("[chat] Cyvalix tickstats  serverTick avg="), stats);
        // The stats line ends with either marker, depending on how fast the few ticks ran.
        assertTrue(stats.endsWith("[OK]") || stats.endsWith("[SPIKE]"), stats);
        assertEquals("[chat] Cyvalix: tickstats reset", run("/hexworkshop tickstats reset").get(0));
    }

    @Test
    void pickstatsAndReset() {
        List<String> lines = run("/hexworkshop pickstats");
        assertTrue(lines.get(0).startsWith("[chat] Cyvalix pickstats  rounds="), lines.get(0));
        assertTrue(lines.contains("[chat] [hex] distinct=0  coldest:"), lines.toString());
        assertEquals("[chat] Cyvalix: pickstats reset", run("/hexworkshop pickstats reset").get(0));
    }

    @Test
    void reloadAllAndModules() {
        assertEquals("[chat] Hex Workshop data reloaded", run("/hexworkshop reload").get(0));
        assertEquals("[chat] Cyvalix: reloaded module [world]", run("/hexworkshop reload world").get(0));
        // The hex module reply names all, while world and dlc name themselves.
        assertEquals("[chat] Cyvalix: reloaded module [all]", run("/hexworkshop reload hex").get(0));
        assertEquals("[chat] Cyvalix: reloaded module [dlc]", run("/hexworkshop reload dlc").get(0));
    }

    @Test
    void reloadReadsTheWorldsDatapacksAgain() throws Exception {
        Path hex = Files.createDirectories(game.gameDir.resolve("world/datapacks/probe/data/hexworkshop/hextech")).resolve("hex_pack_probe.json");
        // The first content is loaded by a resource reload; each later edit is picked up by one of
        // the two reload commands, checked by the event each one leaves in the registry.
        Files.writeString(hex, "{\"event\":\"crit:1\"}");
        game.server().reloadResources();
        Files.writeString(hex, "{\"event\":\"crit:2\"}");
        run("/hexworkshop reload");
        assertEquals("crit:2", HextechRegistry.get("hex_pack_probe").event);
        Files.writeString(hex, "{\"event\":\"crit:3\"}");
        run("/hexworkshop reload hexes");
        assertEquals("crit:3", HextechRegistry.get("hex_pack_probe").event);
    }

    @Test
    void aPlayerBelowPermissionTwoIsRefused() {
        // Guest joins with permission level 0; the command is not available to it, so it is
        // reported as unknown and its coins stay at 0.
        var guest = game.join("Guest", 0);
        int before = TestGame.OUT.size();
        game.command(guest, "/hexworkshop coins add Guest 5");
        assertTrue(TestGame.OUT.get(before).contains("Unknown or incomplete command"), TestGame.OUT.get(before));
        assertEquals(0, ModCapabilities.get(guest).getCoins());
        assertTrue(last().startsWith("[chat]"));
    }
}
