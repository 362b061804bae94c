/*
 * Exercises the sync request and the server's answers as they land in ClientDataStore and the open
 * screen. requestSync sends the request and ticks once so the server handles it and its reply
 * arrives before the assertions. Other tests show that server-side changes pushed by commands
 * rebuild the open screen as a new instance, and that a reload of one module rebuilds only that
 * module's screen. Each test undoes the state it added, since the class shares one game.
 */
package com.cyvalix.client;

import static com.cyvalix.TestGame.game;
import static com.cyvalix.TestGame.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.cyvalix.TestGame;
import com.cyvalix.capability.ModCapabilities;
import com.cyvalix.client.gui.HextechPageScreen;
import com.cyvalix.client.gui.WorldHexScreen;
import com.cyvalix.hextech.HextechDefinition;
import com.cyvalix.hextech.HextechRegistry;
import com.cyvalix.hextech.WorldHexData;
import com.cyvalix.network.PacketHandler;
import com.cyvalix.network.Packets;
import net.minecraft.client.gui.screens.Screen;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Jobs E2, E20, E21, E23, E24: the sync request and what the server's answers do on the client. */
class ClientPacketHandlerTest {
    @BeforeAll
    static void start() {
        TestGame.start();
    }

    static Screen open() {
        return game.client.f_91080_;
    }

    static void requestSync() {
        PacketHandler.CHANNEL.sendToServer(new Packets.C2SRequestSync());
        // The single tick lets the server handle the request; the assertions read the client store
        // right after it.
        game.tick(1);
    }

    static List<String> active() {
        // The world's active list is changed directly, so clients only see a change at the next
        // sync.
        return WorldHexData.get(game.player().m_284548_()).active;
    }

    @Test
    void requestSyncFillsTheClientStoreAndRegistryCaches() {
        ModCapabilities.get(game.player()).setCoins(321);
        ModCapabilities.get(game.player()).applyHex("hex_goldmine");
        active().add("whx_coin_tax");
        // A stale cache entry planted before the sync; the key comparison below fails if the sync
        // only adds to the cache instead of replacing it.
        ClientDataStore.hexRegistryCache.put("hex_stale", null);
        requestSync();
        assertTrue(ClientDataStore.serverPresent);
        assertEquals(321, ClientDataStore.coins);
        assertEquals("hex_goldmine", ClientDataStore.hexes.get(0).id);
        assertEquals(List.of("whx_coin_tax"), ClientDataStore.worldHexes);
        // List.copyOf of the key set also compares order, so the cache must hold the registry's
        // ids in the registry's order.
        assertEquals(HextechRegistry.all().stream().map(d -> d.id).toList(), List.copyOf(ClientDataStore.hexRegistryCache.keySet()));
        assertEquals(HextechRegistry.allEquips().size(), ClientDataStore.equipRegistryCache.size());
        HextechDefinition sent = ClientDataStore.hexRegistryCache.get("hex_goldmine");
        // The cached definition carries the event text, here coin_bonus:0.15 for hex_goldmine.
        assertEquals("coin_bonus:0.15", sent.event);
        run("/hexworkshop clear @s");
        active().clear();
    }

    @Test
    void syncDataRebuildsTheWorkshopPageOnItsTab() {
        game.key("key.cyvalix.open_hextech");
        // Switching to the Forge tab first checks that the rebuilt page stays on it, shown by the
        // Basic forge line.
        game.click("Forge");
        Screen before = open();
        // The command pushes the new coins without a request; the store already holds 777 when run
        // returns.
        run("/hexworkshop coins set @s 777");
        assertEquals(777, ClientDataStore.coins);
        assertInstanceOf(HextechPageScreen.class, open());
        // A different instance proves the page was rebuilt rather than updated in place.
        assertNotSame(before, open());
        List<String> shown = game.screen();
        assertTrue(shown.contains("Coins: 777") && shown.contains("Basic forge (100 coins)"), shown.toString());
        game.client.m_91152_(null);
    }

    @Test
    void worldSyncRebuildsTheWorldScreen() {
        game.key("key.cyvalix.open_world");
        Screen before = open();
        active().add("whx_xp_friend");
        requestSync();
        assertEquals(List.of("whx_xp_friend"), ClientDataStore.worldHexes);
        assertInstanceOf(WorldHexScreen.class, open());
        assertNotSame(before, open());
        // The line shows the one active world hex and the cap of 16 per category.
        assertTrue(game.screen().contains("Active: 1 (max 16 per category)"));
        active().clear();
        game.client.m_91152_(null);
    }

    @Test
    void refreshRebuildsOnlyTheScreensOfItsModule() {
        game.key("key.cyvalix.open_world");
        Screen world = open();
        // A world reload rebuilds the open world screen.
        run("/hexworkshop reload world");
        assertInstanceOf(WorldHexScreen.class, open());
        assertNotSame(world, open());
        game.key("key.cyvalix.open_hextech");
        Screen page = open();
        // A world reload leaves the workshop page as the same instance; only a forging reload
        // replaces it.
        run("/hexworkshop reload world");
        assertSame(page, open());
        run("/hexworkshop reload forging");
        assertInstanceOf(HextechPageScreen.class, open());
        assertNotSame(page, open());
        game.client.m_91152_(null);
        // A reload with no screen open must not open one.
        run("/hexworkshop reload");
        assertEquals(null, open());
    }
}
