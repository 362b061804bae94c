/*
 * Drives the key bindings and the inventory and crafting tabs through the started client and
 * checks which screen opens and what it shows. Coins are changed on the server only, so a screen
 * showing the new count proves it requested a sync when it opened. One test turns
 * ClientDataStore.serverPresent off to check the keys' fallback and another moves HexConfig.TAB_X;
 * both are put back in finally blocks because every test in the class shares one game.
 */
package com.cyvalix.client;

import static com.cyvalix.TestGame.OUT;
import static com.cyvalix.TestGame.game;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import com.cyvalix.TestGame;
import com.cyvalix.capability.ModCapabilities;
import com.cyvalix.client.gui.HexLayoutScreen;
import com.cyvalix.client.gui.HextechPageScreen;
import com.cyvalix.client.gui.WorldHexScreen;
import com.cyvalix.config.HexConfig;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.CraftingScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Jobs B1-B4: the H, K and L keys and the inventory/crafting tabs, pressed and clicked in the started game. */
class ClientEventsTest {
    @BeforeAll
    static void start() {
        TestGame.start();
    }

    static Screen open() {
        return game.client.f_91080_;
    }

    /** Presses a key with no screen open and returns what the player was sent. */
    static List<String> key(String name) {
        // Called with null first so the key is pressed without a screen left open by an earlier
        // test.
        game.client.m_91152_(null);
        // Marks where OUT stands so only lines sent because of this key press are returned.
        int from = OUT.size();
        // The binding name is the assertion message, so a failed press names the key.
        assertTrue(game.key(name), name);
        return new ArrayList<>(OUT.subList(from, OUT.size()));
    }

    /** Changes the coins on the server only, so the screen shows them only after its sync request. */
    static void coinsOnServer(int n) {
        ModCapabilities.get(game.player()).setCoins(n);
    }

    @Test
    void hOpensTheWorkshopPageWithFreshData() {
        // Each test uses its own count (250, 260, 270) so no screen can pass on coins left by
        // another test.
        coinsOnServer(250);
        key("key.cyvalix.open_hextech");
        assertInstanceOf(HextechPageScreen.class, open());
        assertTrue(game.screen().contains("Coins: 250"), game.screen().toString());
    }

    @Test
    void kOpensTheWorldHexScreenWithFreshData() {
        coinsOnServer(260);
        key("key.cyvalix.open_world");
        assertInstanceOf(WorldHexScreen.class, open());
        assertTrue(game.screen().contains("Draw (2000 XP)"), game.screen().toString());
        // The world screen's sync also updates the client store, not only the drawn text.
        assertEquals(260, ClientDataStore.coins);
    }

    @Test
    void lOpensTheLayoutEditor() {
        key("key.cyvalix.open_layout");
        assertInstanceOf(HexLayoutScreen.class, open());
    }

    @Test
    void withoutTheModOnTheServerTheKeysOnlyWarnAndNoTabsAreAdded() {
        // Acts as a server without the mod; the finally block turns it back on for the other
        // tests.
        ClientDataStore.serverPresent = false;
        try {
            String warn = "[action bar] Hex Workshop is not installed on this server";
            assertEquals(List.of(warn), key("key.cyvalix.open_hextech"));
            assertEquals(List.of(warn), key("key.cyvalix.open_world"));
            // Neither warned key opened a screen, while the layout editor below still opens and
            // the inventory gets no tabs.
            assertNull(open());
            key("key.cyvalix.open_layout");
            assertInstanceOf(HexLayoutScreen.class, open());
            key("key.inventory");
            assertTrue(game.client.widgets().isEmpty());
        } finally {
            ClientDataStore.serverPresent = true;
        }
    }

    @Test
    void inventoryAndCraftingTabsOpenTheWorkshopAndTheWorldScreen() {
        key("key.inventory");
        assertInstanceOf(InventoryScreen.class, open());
        List<AbstractWidget> tabs = game.client.widgets();
        // Two tabs: the first opens the workshop page, the second the world screen.
        assertEquals(2, tabs.size());
        // (427-176)/2 + 124 and (240-166)/2 - 28
        assertEquals(List.of(249, 9, 24, 24), List.of(tabs.get(0).m_252754_(), tabs.get(0).m_252907_(), tabs.get(0).m_5711_(), tabs.get(0).m_93694_()));
        coinsOnServer(270);
        assertTrue(game.click("Hex"));
        assertInstanceOf(HextechPageScreen.class, open());
        assertTrue(game.screen().contains("Coins: 270"));
        // With TAB_X at 1000 the test expects the second tab on the crafting screen at 125 + 106 +
        // 26 = 257.
        HexConfig.TAB_X.set(1000);
        try {
            game.client.m_91152_(new CraftingScreen(Component.m_237115_("container.crafting")));
            AbstractWidget world = game.client.widgets().get(1);
            assertEquals(125 + 106 + 26, world.m_252754_());
            game.client.clickWidget(world);
            assertInstanceOf(WorldHexScreen.class, open());
        } finally {
            // Back to 0 so later tests see the default tab placement.
            HexConfig.TAB_X.set(0);
        }
    }
}
