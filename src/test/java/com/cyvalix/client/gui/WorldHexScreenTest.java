/*
 * Exercises the world-hex screen opened with K: paying XP for a draw, picking a card on the roll
 * screen, cancelling active world hexes for coins, and the enemy-hex and linked-content screens
 * reached from it. The tests read the world's active list through WorldHexData from the server's
 * level and read messages from OUT. The draw roll opens its cards with a delay, so draw() waits in
 * real time before anything is clicked. Tests that change the window size or the active list put
 * them back in finally blocks, because the game is shared across the class.
 */
package com.cyvalix.client.gui;

import static com.cyvalix.TestGame.reset;
import static com.cyvalix.TestGame.data;
import static com.cyvalix.TestGame.click;
import static com.cyvalix.TestGame.shown;
import static com.cyvalix.TestGame.OUT;
import static com.cyvalix.TestGame.game;
import static com.cyvalix.TestGame.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import com.cyvalix.TestGame;
import com.cyvalix.hextech.WorldHexData;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Jobs C10-C13: the world-hex screen (K key), its draw roll, the enemy-hex and linked-content screens. */
class WorldHexScreenTest {
    @BeforeAll
    static void start() {
        TestGame.start();
    }

    static Screen open() {
        return game.client.f_91080_;
    }

    /**
     * Unlike the page tests, this fresh() leaves the open screen alone; worldScreen() closes it
     * instead.
     */
    static void fresh(int coins, int levels) {
        reset(coins, levels);
    }

    /**
     * The live list stored for the server's level, so adding to it or clearing it here changes
     * what the screen shows.
     */
    static List<String> active() {
        return WorldHexData.get(game.server().m_129783_()).active;
    }

    static void worldScreen() {
        game.client.m_91152_(null);
        game.key("key.cyvalix.open_world");
        assertInstanceOf(WorldHexScreen.class, open());
    }

    /** Draws with the K screen's button and waits out the cards' 1.1 s opening. */
    static List<String> draw() throws InterruptedException {
        worldScreen();
        int from = OUT.size();
        click("Draw (2000 XP)");
        // Waits 1150 ms, just past the 1.1 s opening, so the cards accept clicks; ticks are not
        // enough for this delay.
        Thread.sleep(1150);
        return new ArrayList<>(OUT.subList(from, OUT.size()));
    }

    @Test
    void drawActivatesAWorldHexAndDeleteCancelsIt() throws Exception {
        fresh(0, 0);
        // With no XP the draw is refused with a cost of 2000 and no roll opens.
        assertEquals(List.of("[action bar] Not enough XP (need 2000)"), draw());
        run("/xp add @s 40 levels");
        draw();
        assertInstanceOf(WorldRollScreen.class, open());
        assertEquals(3, game.client.widgets().stream().filter(w -> w instanceof WorldRollScreen.CardButton).count());
        // Paying 2000 XP at level 40 leaves the player at level 25.
        assertEquals(25, game.player().f_36078_);
        String id = data().getWorldDrawOptions().get(2);
        String name = Component.m_237115_("cyvalix.worldhex." + id + ".name").getString();
        click(name);
        assertEquals(List.of("[action bar] World hex activated: " + name), click("Confirm"));
        assertEquals(List.of(id), active());
        assertInstanceOf(WorldHexScreen.class, open());
        assertTrue(shown().contains("Active: 1 (max 16 per category)"));
        // Cancelling an active world hex costs 800 coins and is refused with fewer.
        assertEquals(List.of("[action bar] Not enough coins (need 800)"), click("Cancel hex"));
        run("/hexworkshop coins set @s 800");
        assertEquals(List.of("[action bar] World hex " + name + " cancelled (-800 coins)"), click("Cancel hex"));
        assertTrue(active().isEmpty());
        // After a cancel the screen reopens showing the new count.
        assertTrue(shown().contains("Active: 0"));
    }

    @Test
    void deleteButtonCanBeClickedInANarrowWindow() {
        fresh(800, 0);
        // Activates the hex directly in the world data, without a draw, so the test only checks
        // the cancel button.
        active().add("whx_xp_friend");
        // a square window leaves the screen 352 wide, so an entry is only 38 wide
        game.client.m_91268_().setSize(1200, 1200);
        try {
            worldScreen();
            String name = Component.m_237115_("cyvalix.worldhex.whx_xp_friend.name").getString();
            assertEquals(List.of("[action bar] World hex " + name + " cancelled (-800 coins)"), click("Cancel hex"));
            assertTrue(active().isEmpty());
        } finally {
            // Restores the 854 by 480 window and clears the list so the next test starts with the
            // normal layout and no active hex.
            game.client.m_91268_().setSize(854, 480);
            game.client.m_91152_(null);
            active().clear();
        }
    }

    @Test
    void cancellingTheRollKeepsTheXpSpent() throws Exception {
        // Starting at level 40 pays for one draw, which leaves level 25.
        fresh(0, 40);
        draw();
        game.client.keyPress(256, 0);
        game.tick(1);
        assertEquals("[action bar] Draw cancelled", TestGame.last());
        assertNull(data().getWorldDrawOptions());
        // Pressing Escape drops the draw options, but the XP stays spent: the level is still 25.
        assertEquals(25, game.player().f_36078_);
        assertInstanceOf(WorldHexScreen.class, open());
    }

    @Test
    void enemyScreenBuysAnEnemyHexAndForgeAndBackCloses() {
        // With 130 coins and 30 levels, an enemy hex draw and an enemy forge draw both fit, and
        // the coins end at 0.
        fresh(130, 30);
        worldScreen();
        click("Enemy Hexes");
        assertInstanceOf(EnemyHexScreen.class, open());
        assertTrue(click("Draw enemy hex").get(0).startsWith("[action bar] Enemies gained hex "));
        assertTrue(click("Draw enemy forge").get(0).startsWith("[action bar] Enemies gained forge "));
        assertTrue(shown().contains("Enemy hexes: 1, enemy forges: 1"));
        assertEquals(1, data().getEnemyHexes().size());
        assertEquals(1, data().getEnemyForges().size());
        assertEquals(0, data().getCoins());
        click("Back");
        // Back closes the screens entirely rather than returning to the K screen.
        assertNull(open());
    }

    @Test
    void linkedContentListsMissingModsHexes() throws Exception {
        // A world datapack adds one hex from each of two sources that are not installed, so the
        // linked-content screen lists them as missing.
        Path dir = game.gameDir.resolve("world/datapacks/linked/data/hexworkshop/hextech");
        Files.createDirectories(dir);
        Files.writeString(dir.resolve("hex_tacz_test.json"), "{\"rarity\":\"GOLD\",\"event\":\"tacz_power:0.1\",\"source\":\"tacz\"}");
        Files.writeString(dir.resolve("hex_bd_test.json"), "{\"event\":\"crit:1\",\"source\":\"beyonddimensions\"}");
        // The datapack is read only on a resource reload, so the reload has to happen before the
        // screen opens.
        game.server().reloadResources();
        worldScreen();
        click("Linked content");
        assertInstanceOf(FutureScreen.class, open());
        String s = shown();
        assertTrue(s.contains("Content with a named source: 21 hexes and 8 equipment.") && s.contains("Not installed\n• TACZ: 1 hexes (not installed)"), s);
        assertTrue(s.contains("• Beyond Dimensions: 1 hexes (not installed)"), s);
    }
}
