/*
 * Sends coin exchange and game-rule packets through TestGame.send as the client does. It checks
 * the replies, the player's coins and items, and the values mirrored into ClientDataStore. fresh
 * resets the player to a cleared state with a chosen coin balance and an empty main inventory. An
 * empty list from send marks a request that got no reply.
 */
package com.cyvalix.network;

import static com.cyvalix.TestGame.told;
import static com.cyvalix.TestGame.data;
import static com.cyvalix.TestGame.send;
import static com.cyvalix.TestGame.game;
import static com.cyvalix.TestGame.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.cyvalix.TestGame;
import com.cyvalix.client.ClientDataStore;
import com.cyvalix.config.HexGameRules;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Jobs E12-E15: the coin exchange and the game-rule packet, sent as the client sends them. */
class ExchangePacketsTest {
    @BeforeAll
    static void start() {
        TestGame.start();
    }

    /**
     * As used here, dir 0 sells material for coins and 1 buys with coins. Fields are set without
     * checks so that the server's bounds can be tested.
     */
    static Packets.C2SExchangeCoin exchange(int dir, int material, int count) {
        Packets.C2SExchangeCoin m = new Packets.C2SExchangeCoin();
        m.dir = dir;
        m.material = material;
        m.count = count;
        return m;
    }

    static int count(Item item) {
        Inventory inv = game.player().m_150109_();
        int n = 0;
        // Sums the stack sizes of item over every slot, so split stacks count together.
        for (int i = 0; i < inv.m_6643_(); i++) if (inv.m_8020_(i).m_150930_(item)) n += inv.m_8020_(i).m_41613_();
        return n;
    }

    static void fresh(int coins) {
        run("/hexworkshop clear @s");
        run("/hexworkshop coins set @s " + coins);
        // Only the first 36 slots are emptied, which are the ones the exchange tests fill.
        for (int i = 0; i < 36; i++) game.player().m_150109_().setItem(i, ItemStack.f_41583_);
    }

    @Test
    void sellMaterialsForCoins() {
        fresh(0);
        run("/give @s iron_ingot 64");
        // Material 2 pays 1 coin per item, 64 for 64, and the same amount reaches
        // ClientDataStore.coins.
        assertEquals(told("Exchanged 64 items for 64 coins"), send(exchange(0, 2, 64)));
        assertEquals(64, data().getCoins());
        assertEquals(64, ClientDataStore.coins);
        assertEquals(0, count(Items.f_42416_));
    }

    @Test
    void sellRefusesShortStacksAndClampsTheCount() {
        fresh(0);
        run("/give @s iron_ingot 10");
        // Asking for 11 while holding 10 is refused outright and takes nothing.
        assertEquals(told("Not enough Iron Ingot"), send(exchange(0, 2, 11)));
        assertEquals(10, count(Items.f_42416_));
        run("/give @s copper_ingot 300");
        // 999 is clamped to 256: 300 - 256 leaves 44, and 256 at 2 coins each pays 512.
        send(exchange(0, 1, 999));
        assertEquals(44, count(Items.f_151052_));
        assertEquals(512, data().getCoins());
        // A count of 0 still sells one, leaving 43 and adding 2 coins toward the 514 below.
        // Material 7 and direction 2 get no reply.
        send(exchange(0, 1, 0));
        assertEquals(43, count(Items.f_151052_));
        assertEquals(List.of(), send(exchange(0, 7, 1)));
        assertEquals(List.of(), send(exchange(2, 0, 1)));
        assertEquals(514, data().getCoins());
    }

    @Test
    void buyEmeraldsWithCoins() {
        fresh(128);
        // Two emeralds at 64 coins each use all 128.
        assertEquals(told("Bought 2 emeralds for 128 coins"), send(exchange(1, 0, 2)));
        assertEquals(2, count(Items.f_42616_));
        assertEquals(0, data().getCoins());
    }

    @Test
    void buyEmeraldsRefusalsAndRefund() {
        fresh(100);
        assertEquals(told("Not enough coins (need 128)"), send(exchange(1, 0, 2)));
        assertEquals(List.of(), send(exchange(1, 3, 1)));
        assertEquals(100, data().getCoins());
        // 2240 is 35 full stacks of 64, which leaves one of the 36 emptied slots free.
        run("/give @s copper_ingot 2240");
        run("/hexworkshop coins set @s 4160");
        // Only 64 of the 65 fit in that slot, so 64 × 64 = 4096 is charged and 4160 - 4096 = 64
        // coins remain.
        assertEquals(told("Inventory full: bought 64 emeralds for 4096 coins"), send(exchange(1, 0, 65)));
        assertEquals(64, count(Items.f_42616_));
        assertEquals(64, data().getCoins());
    }

    @Test
    void emcExchangeNeedsProjectE() {
        fresh(0);
        // No mod is reported loaded in this class, and material 6 gets no reply and pays no coins.
        assertEquals(List.of(), send(exchange(0, 6, 100)));
        assertEquals(0, data().getCoins());
    }

    @Test
    void gameRulePacketSetsTheRuleAndSyncs() {
        assertEquals(told("Keep hexes on death set to on"), send(rule(0, true)));
        assertTrue(game.server().m_129900_().m_46207_(HexGameRules.KEEP_HEXES));
        assertTrue(ClientDataStore.keepHexes);
        // Index 3 is the keep-coins rule, mirrored into ClientDataStore.keepCoins.
        send(rule(3, true));
        assertTrue(ClientDataStore.keepCoins);
        assertEquals(told("Keep hexes on death set to off"), send(rule(0, false)));
        assertFalse(ClientDataStore.keepHexes);
    }

    @Test
    void gameRuleRefusals() {
        // Indexes 4 and -1 fall outside the rules and get no reply.
        assertEquals(List.of(), send(rule(4, true)));
        assertEquals(List.of(), send(rule(-1, true)));
        // On a dedicated server, permission level 1 cannot change a rule while level 2 can.
        // finally restores a non-dedicated server and level 4, so other tests keep full rights.
        game.server().setDedicated(true);
        game.server().m_6846_().setPermissionLevel(game.player().m_20148_(), 1);
        try {
            assertEquals(List.of(), send(rule(1, true)));
            assertFalse(game.server().m_129900_().m_46207_(HexGameRules.KEEP_FORGES));
            game.server().m_6846_().setPermissionLevel(game.player().m_20148_(), 2);
            send(rule(1, true));
            assertTrue(game.server().m_129900_().m_46207_(HexGameRules.KEEP_FORGES));
        } finally {
            game.server().setDedicated(false);
            game.server().m_6846_().setPermissionLevel(game.player().m_20148_(), 4);
        }
    }

    static Packets.C2SSetGameRule rule(int i, boolean value) {
        Packets.C2SSetGameRule m = new Packets.C2SSetGameRule();
        m.ruleIndex = i;
        m.value = value;
        return m;
    }
}
