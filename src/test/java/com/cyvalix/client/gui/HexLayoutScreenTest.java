package com.cyvalix.client.gui;

import static com.cyvalix.TestGame.game;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;

import com.cyvalix.TestGame;
import com.cyvalix.config.HexConfig;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Jobs C14-C15: the layout editor (L key) and the tip calibration screen, dragged, keyed and clicked. */
class HexLayoutScreenTest {
    @BeforeAll
    static void start() {
        TestGame.start();
    }

    /** Presses the left button at one point, moves and releases at another (GUI coordinates, 427x240). */
    static void drag(double x0, double y0, double x1, double y1) {
        game.client.moveMouse(x0, y0);
        game.client.f_91067_.press(0);
        game.client.moveMouse(x1, y1);
        game.client.f_91067_.release(0);
    }

    static String savedClientConfig() throws Exception {
        return Files.readString(game.gameDir.resolve("config/hexworkshop-client.toml"));
    }

    @Test
    void dragKeysResetAndDone() throws Exception {
        HexConfig.TIP_X.set(8);
        HexConfig.TIP_Y.set(34);
        game.key("key.cyvalix.open_layout");
        assertInstanceOf(HexLayoutScreen.class, game.client.f_91080_);
        // the tip box (8, 34) sits at (0, 2) on screen; 101 px right and down
        drag(50, 8, 151, 109);
        assertEquals(946, HexConfig.TIP_X.get());
        assertEquals(1716, HexConfig.TIP_Y.get());
        assertTrue(savedClientConfig().contains("tipX = 946"));
        game.client.keyPress(264, 1);
        assertEquals(1726, HexConfig.TIP_Y.get(), "Shift+Down moves 10");
        // the health bar at its default place (0 = centred above the hotbar): Right moves it one step from there
        assertTrue(game.click("Health bar"));
        game.client.keyPress(262, 0);
        assertEquals(1143, HexConfig.HP_X.get());
        assertEquals(2883, HexConfig.HP_Y.get());
        assertTrue(String.join("\n", game.screen()).contains("Health bar (1143, 2883)"), game.screen().toString());
        assertTrue(game.click("Reset"));
        assertEquals(List.of(8, 34, 0, 0), List.of(HexConfig.TIP_X.get(), HexConfig.TIP_Y.get(), HexConfig.HP_X.get(), HexConfig.HP_Y.get()));
        assertTrue(game.click("Done"));
        assertNull(game.client.f_91080_);
    }

    @Test
    void arrowKeysNudgeTheInventoryTabFromWhereItIs() {
        HexConfig.TAB_X.set(0);
        HexConfig.TAB_Y.set(0);
        game.key("key.cyvalix.open_layout");
        try {
            assertTrue(game.click("Inventory tab"));
            // the default tab sits 124 px right of the centred block's left edge; Right nudges it a step, never left
            game.client.keyPress(262, 0);
            int first = HexConfig.TAB_X.get();
            assertEquals(124, (int) (first * 427 / 4000.0));
            game.client.keyPress(262, 0);
            assertEquals(first + 1, HexConfig.TAB_X.get());
            game.client.keyPress(263, 1);
            assertEquals(first - 9, HexConfig.TAB_X.get());
        } finally {
            HexConfig.TAB_X.set(0);
            game.client.m_91152_(null);
        }
    }

    @Test
    void tipCalibrationDragsTheTipBox() throws Exception {
        HexConfig.TIP_X.set(8);
        HexConfig.TIP_Y.set(2000);
        game.client.m_91152_(new HexTipCalibrateScreen(null));
        // box at (3 + 8*288/4000, -18 + 2000*220/4000) = (3, 92); 150 right, 50 down
        drag(10, 100, 160, 150);
        assertEquals(2083, HexConfig.TIP_X.get());
        assertEquals(2909, HexConfig.TIP_Y.get());
        assertTrue(savedClientConfig().contains("tipY = 2909"));
        assertTrue(game.click("Done"));
        assertNull(game.client.f_91080_);
    }
}
