/*
 * Draws the client HUD after a server tick and checks the hex health bars: whether they replace
 * the vanilla bars, the colour of the health text at several values, and where HP_X and HP_Y place
 * the bars. reset runs after each test to turn the bars off, zero the position and restore the
 * player's value to 20, so every test starts from the same state.
 */
package com.cyvalix.client.gui;

import static com.cyvalix.TestGame.game;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.cyvalix.TestGame;
import com.cyvalix.config.HexConfig;
import net.minecraft.client.gui.GuiGraphics;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Job D3: the hex health bars, drawn by a frame of the started game's client. */
class HexHealthOverlayTest {
    @BeforeAll
    static void start() {
        TestGame.start();
    }

    @AfterEach
    void reset() {
        HexConfig.HP_ENABLED.set(false);
        HexConfig.HP_X.set(0);
        HexConfig.HP_Y.set(0);
        game.player().m_21153_(20);
    }

    /** Keeps the client player in step with the server's and draws a frame. */
    static List<GuiGraphics.Spot> frame() {
        game.tick(1);
        return game.client.hudSpots();
    }

    static GuiGraphics.Spot spot(String text) {
        // orElseThrow makes a missing text fail the test instead of returning null.
        return frame().stream().filter(s -> s.text().equals(text)).findFirst().orElseThrow();
    }

    @Test
    void hexBarsReplaceTheVanillaBars() {
        frame();
        assertTrue(game.client.shownOverlays().contains("minecraft:player_health"));
        // With the bars off the vanilla health overlay is still drawn and no HP label appears.
        assertFalse(game.client.hudText().contains("HP"));
        HexConfig.HP_ENABLED.set(true);
        game.player().m_21153_(15);
        // Each bar draws its label then its value, in the order health, armor, food.
        assertEquals(List.of("HP", "15/20", "Armor", "0", "Food", "20/20"), frame().stream().map(GuiGraphics.Spot::text).toList());
        for (String bar : List.of("player_health", "armor_level", "food_level")) {
            assertFalse(game.client.shownOverlays().contains("minecraft:" + bar), bar);
        }
    }

    @Test
    void healthTextColourFollowsTheRatio() {
        HexConfig.HP_ENABLED.set(true);
        game.player().m_21153_(11);
        // 11/20 is above half and stays white; 10/20, exactly half, is already yellow; 6/20, 0.3,
        // is red.
        assertEquals(0xFFFFFFFF, spot("11/20").color());
        game.player().m_21153_(10);
        assertEquals(0xFFFFFF00, spot("10/20").color());
        game.player().m_21153_(6);
        assertEquals(0xFFFF5555, spot("6/20").color());
    }

    @Test
    void positionDefaultsAboveTheHotbarOrFollowsHpXy() {
        HexConfig.HP_ENABLED.set(true);
        // HP_X and HP_Y are 0 here, the default place above the hotbar, which the other positions
        // are measured against.
        GuiGraphics.Spot auto = spot("HP");
        int sw = game.client.m_91268_().m_85445_(), sh = game.client.m_91268_().m_85446_();
        HexConfig.HP_X.set(2000);
        HexConfig.HP_Y.set(2000);
        GuiGraphics.Spot set = spot("HP");
        // HP_X counts on a 0-4000 scale: 2000 is half the width, against a default x of sw / 2 -
        // 91; with sw = 427 that is 213 - 122 = 91.
        assertEquals(2000 * sw / 4000 - (sw / 2 - 91), set.x() - auto.x(), 1e-6);
        assertEquals(2000 * sh / 4000 - (sh - 69), set.y() - auto.y(), 1e-6);
        HexConfig.HP_X.set(4000);
        HexConfig.HP_Y.set(4000);
        GuiGraphics.Spot clamped = spot("HP");
        // 4000 would reach the far edges, but the test expects the bars stopped at sw - 96 and sh
        // - 43.
        assertEquals(sw - 96 - (sw / 2 - 91), clamped.x() - auto.x(), 1e-6);
        assertEquals(sh - 43 - (sh - 69), clamped.y() - auto.y(), 1e-6);
    }
}
