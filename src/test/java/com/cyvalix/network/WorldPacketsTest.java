/*
 * Drives the world-hex draw, confirm and cancel packets through one shared TestGame and checks
 * several results: what each send returns, the player's level, coins and stored draw options, and
 * both the server's active list and ClientDataStore.worldHexes. Every test begins with fresh,
 * which resets coins and level and overwrites the active list, so the tests do not depend on each
 * other's order. Config values changed by a test are set back to true and 16 in finally blocks,
 * because later tests expect those values.
 */
package com.cyvalix.network;

import static com.cyvalix.TestGame.reset;
import static com.cyvalix.TestGame.told;
import static com.cyvalix.TestGame.data;
import static com.cyvalix.TestGame.send;
import static com.cyvalix.TestGame.game;
import static com.cyvalix.TestGame.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import com.cyvalix.TestGame;
import com.cyvalix.client.ClientDataStore;
import com.cyvalix.client.gui.WorldRollScreen;
import com.cyvalix.config.HexConfig;
import com.cyvalix.hextech.WorldHexData;
import com.cyvalix.hextech.WorldHexRegistry;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Jobs E16-E18: drawing, confirming and cancelling world hexes, sent as the client sends them. */
class WorldPacketsTest {
    static final Packets.C2SRequestWorldDraw DRAW = new Packets.C2SRequestWorldDraw();

    @BeforeAll
    static void start() {
        TestGame.start();
    }

    static List<String> active() {
        return WorldHexData.get(game.player().m_284548_()).active;
    }

    /**
     * Resets coins and level, then leaves exactly the given ids active; for example, fresh(799, 0,
     * "whx_xp_friend") leaves one active hex.
     */
    static void fresh(int coins, int level, String... active) {
        reset(coins, level);
        active().clear();
        active().addAll(List.of(active));
    }

    static Packets.C2SConfirmWorldHex confirm(int i) {
        Packets.C2SConfirmWorldHex m = new Packets.C2SConfirmWorldHex();
        m.index = i;
        return m;
    }

    static Packets.C2SCancelWorldHex cancel(String id) {
        Packets.C2SCancelWorldHex m = new Packets.C2SCancelWorldHex();
        m.id = id;
        return m;
    }

    @Test
    void drawPaysXpAndOpensTheWorldRollScreen() {
        fresh(0, 34);
        // Level 34 is refused with a 2000 XP message, while level 35 gets three options and is
        // expected to drop to level 4.
        assertEquals(told("Not enough XP (need 2000)"), send(DRAW));
        fresh(0, 35);
        send(DRAW);
        assertEquals(3, data().getWorldDrawOptions().size());
        assertEquals(4, game.player().f_36078_);
        assertInstanceOf(WorldRollScreen.class, game.client.f_91080_);
        // With whx_genesis_pact active, the same level 34 is now enough to get options.
        fresh(0, 34, "whx_genesis_pact");
        send(DRAW);
        assertNotNull(data().getWorldDrawOptions());
    }

    @Test
    void drawRefusedWhenDisabledOrAllActive() {
        fresh(0, 100);
        HexConfig.WORLD_ENABLED.set(false);
        // The finally block turns world hexes back on even if the assertion fails, or every later
        // draw would be refused.
        try {
            assertEquals(told("World hexes are disabled"), send(DRAW));
        } finally {
            HexConfig.WORLD_ENABLED.set(true);
        }
        // Once every registered id is active nothing is left to draw, so the refusal must leave
        // level 100 and store no options.
        WorldHexRegistry.all().forEach(d -> active().add(d.id));
        assertEquals(told("All world hexes are already active"), send(DRAW));
        assertEquals(100, game.player().f_36078_);
        assertNull(data().getWorldDrawOptions());
    }

    @Test
    void confirmActivatesTheHexForEveryone() {
        fresh(0, 100);
        send(DRAW);
        String pick = data().getWorldDrawOptions().get(1);
        // Index 3 is past the three options (0 to 2), so the options stay for the next confirm.
        send(confirm(3));
        assertNotNull(data().getWorldDrawOptions());
        assertTrue(send(confirm(1)).stream().anyMatch(s -> s.startsWith("[action bar] World hex activated: ")));
        assertEquals(List.of(pick), active());
        assertEquals(List.of(pick), ClientDataStore.worldHexes);
        assertNull(data().getWorldDrawOptions());
    }

    @Test
    void confirmRefusalsSpendTheDraw() {
        fresh(0, 0, "whx_xp_friend");
        data().setWorldDrawOptions(new ArrayList<>(List.of("whx_xp_friend")));
        assertEquals(told("That world hex is already active"), send(confirm(0)));
        assertNull(data().getWorldDrawOptions());
        // With a limit of 1, the test expects whx_coin_tax to be refused because whx_xp_friend
        // already fills its category, while whx_fang_claw is accepted.
        HexConfig.WORLD_MAX_PER_CATEGORY.set(1);
        try {
            data().setWorldDrawOptions(new ArrayList<>(List.of("whx_coin_tax")));
            assertEquals(told("This category is full (max 1)"), send(confirm(0)));
            data().setWorldDrawOptions(new ArrayList<>(List.of("whx_fang_claw")));
            send(confirm(0));
        } finally {
            HexConfig.WORLD_MAX_PER_CATEGORY.set(16);
        }
        assertEquals(List.of("whx_xp_friend", "whx_fang_claw"), active());
        // An unknown id gets no reply at all but still spends the draw.
        data().setWorldDrawOptions(new ArrayList<>(List.of("whx_unknown")));
        assertEquals(List.of(), send(confirm(0)));
        assertNull(data().getWorldDrawOptions());
    }

    @Test
    void cancelWorldHexCosts800Coins() {
        fresh(799, 0, "whx_xp_friend");
        // An unknown id and a known but inactive one are both ignored, with no message and no
        // charge.
        assertEquals(List.of(), send(cancel("whx_nope")));
        assertEquals(List.of(), send(cancel("whx_coin_tax")));
        assertEquals(told("Not enough coins (need 800)"), send(cancel("whx_xp_friend")));
        // One more coin brings the balance to exactly 800, the price, which the cancel then uses
        // up.
        run("/hexworkshop coins add @s 1");
        assertTrue(send(cancel("whx_xp_friend")).get(0).startsWith("[action bar] World hex "));
        assertEquals(List.of(), active());
        assertEquals(List.of(), ClientDataStore.worldHexes);
        assertEquals(0, data().getCoins());
    }
}
