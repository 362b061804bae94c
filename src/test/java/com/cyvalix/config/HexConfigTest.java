/*
 * Writes partial common and client config files into a fresh game directory before the game
 * starts, then checks that their values reach the server and that the loader fills in the missing
 * entries with defaults. The draw cost is read back through the refusal text of a hex draw sent
 * with no XP. Edits made to the file while the game runs are picked up after a delay, so those
 * tests poll the file or the refusal until the new value shows. The client file's keep-coins
 * setting is checked by dying and counting the coins after respawn.
 */
package com.cyvalix.config;

import static com.cyvalix.TestGame.game;
import static com.cyvalix.TestGame.last;
import static com.cyvalix.TestGame.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import com.cyvalix.TestGame;
import com.cyvalix.capability.ModCapabilities;
import com.cyvalix.network.PacketHandler;
import com.cyvalix.network.Packets;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Jobs K1, K2: the common and client config files, written into the game dir's config/ before the game loads. */
class HexConfigTest {
    /**
     * Paths of the two written files, kept so the tests can read and rewrite them.
     */
    static Path common, client;

    @BeforeAll
    static void start() throws Exception {
        Path dir = Files.createTempDirectory("hexworkshop-config");
        Files.createDirectories(dir.resolve("config"));
        common = Files.writeString(dir.resolve("config/hexworkshop-common.toml"), "[draw]\nxpCostPerDraw = 100\n");
        client = Files.writeString(dir.resolve("config/hexworkshop-client.toml"), "[keepOnDeath]\nkeepDeathCoins = true\n");
        TestGame.start(dir);
    }

    /** Asks for a hex draw with no XP; the refusal names the cost the server computed. */
    private static String drawRefusal() {
        // Sends the draw request packet straight to the server, without any screen; the player has
        // no XP, so the reply is always a refusal naming the current cost.
        PacketHandler.CHANNEL.sendToServer(new Packets.C2SRequestDraw());
        game.tick(1);
        return last();
    }

    @Test
    void commonFileSetsTheDrawCostAndIsCompletedWithDefaults() throws Exception {
        assertEquals("[action bar] Not enough XP (need 100)", drawRefusal());
        String text = Files.readString(common);
        assertTrue(text.contains("xpCostPerDraw = 100") && text.contains("xpIncrementRate = 0.1") && text.contains("#Range: 10 ~ 1000000"), text);
    }

    @Test
    void anEditedFileIsReloadedAndAValueOutOfRangeGoesToItsDefault() throws Exception {
        Files.writeString(common, Files.readString(common).replace("xpCostPerDraw = 100", "xpCostPerDraw = 5"));
        // 5 is below the allowed range of 10 to 1000000, so the loader rewrites the entry to the
        // default of 400; the loop waits up to 100 × 50 ms = 5 s for that to happen.
        for (int i = 0; i < 100 && !Files.readString(common).contains("xpCostPerDraw = 400"); i++) Thread.sleep(50);
        assertEquals("[action bar] Not enough XP (need 400)", drawRefusal());
        Files.writeString(common, Files.readString(common).replace("xpCostPerDraw = 400", "xpCostPerDraw = 100"));
        // Polls the server's refusal rather than the file, because the new value has to reach the
        // running config before the assertion.
        for (int i = 0; i < 100 && !drawRefusal().contains("100"); i++) Thread.sleep(50);
        assertEquals("[action bar] Not enough XP (need 100)", drawRefusal());
    }

    @Test
    void clientFileKeepsCoinsOverADeath() throws Exception {
        // keepDeathCoins = true in the client file shows up as the keep-coins game rule being
        // true.
        assertEquals("[chat] Gamerule hexworkshopKeepCoins is currently set to: true", run("/gamerule hexworkshopKeepCoins").get(0));
        run("/hexworkshop coins set @s 250");
        // Damage of Float.MAX_VALUE kills the player outright; one tick brings the respawned
        // player, whose coins are then read.
        game.player().m_6469_(game.player().m_269291_().m_287172_(), Float.MAX_VALUE);
        game.tick(1);
        assertEquals(250, ModCapabilities.get(game.player()).getCoins());
        String text = Files.readString(client);
        assertTrue(text.contains("keepDeathCoins = true") && text.contains("keepWorkshopOpen = true") && text.contains("#UI"), text);
    }
}
