/*
 * Sends tips from the server with S2CTipMessage and reads what the client HUD draws after one
 * tick. Every test starts by waiting out earlier tips so the HUD begins empty. The tests cover
 * showing and hiding tips, the ticker's merging, pinning and line cap, the server's throttle on
 * repeated tips, and adjust mode, whose drag writes TIP_X and TIP_Y to the client TOML file.
 */
package com.cyvalix.client.gui;

import static com.cyvalix.TestGame.game;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import com.cyvalix.TestGame;
import com.cyvalix.config.HexConfig;
import com.cyvalix.network.Packets;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraftforge.network.LocalConnection;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Jobs D1, D2 and E25: tips the server sends, as the started game's client draws them on the HUD. */
class HexTipOverlayTest {
    @BeforeAll
    static void start() {
        TestGame.start();
    }

    /** Lets every earlier tip run out its 2.5 s. */
    @BeforeEach
    void expire() throws InterruptedException {
        // 2600 ms gives a 100 ms margin over the 2.5 s lifetime; hud() then ticks and draws once
        // after the wait.
        Thread.sleep(2600);
        hud();
    }

    static void tip(String text, int type) {
        Packets.S2CTipMessage.sendTo(game.player(), Component.m_237113_(text), type);
    }

    static List<String> hud() {
        game.tick(1);
        return game.client.hudText();
    }

    static int colour(String text) {
        return game.client.hudSpots().stream().filter(s -> s.text().equals(text)).findFirst().orElseThrow().color();
    }

    @Test
    void serverTipShowsOnTheHudFor2AndAHalfSeconds() throws InterruptedException {
        tip("Coins +5", 0);
        assertEquals(List.of("Coins +5"), hud());
        HexConfig.TIP_ENABLED.set(false);
        // Turning tips off hides the current tip on the next frame.
        assertEquals(List.of(), hud());
        HexConfig.TIP_ENABLED.set(true);
        expire();
        assertEquals(List.of(), hud());
    }

    @Test
    void tickerMergesPinsGiftsStripsAirAndCaps() {
        // Turns off the server's throttle so all three repeated "Same" tips reach the client and
        // the ticker's own merging can be seen.
        HexConfig.PERF_TIP_THROTTLE.set(false);
        try {
            tip("Same", 0);
            tip("Same", 0);
            tip("Same", 0);
            tip("Careful", 1);
            tip("Gift one", 2);
            tip("Gift two", 2);
            tip("air", 0);
            tip("Airship docked", 0);
            // Three "Same" tips merge into "Same ×3", the newer gift is pinned on top and replaces
            // the older one, and the tip "air" is not shown while "Airship docked" is.
            assertEquals(List.of("Gift two", "Same ×3", "Careful", "Airship docked"), hud());
            assertEquals(0xFF66CCFF, colour("Gift two"));
            assertEquals(0xFFFFD54F, colour("Careful"));
            assertEquals(0xFFFFFFFF, colour("Same ×3"));
            for (int i = 1; i <= 7; i++) tip("t" + i, 0);
            // After seven more plain tips five lines remain: the pinned gift and the plain tips t3
            // to t6.
            assertEquals(List.of("Gift two", "t3", "t4", "t5", "t6"), hud());
        } finally {
            // Restored because the next test relies on the throttle.
            HexConfig.PERF_TIP_THROTTLE.set(true);
        }
    }

    @Test
    void serverDropsTheSameTipWithin500MsExceptGifts() throws InterruptedException {
        tip("Ping", 0);
        tip("Ping", 0);
        // The second identical Ping within 500 ms is dropped on the server, so only one packet is
        // queued.
        assertEquals(1, LocalConnection.pending());
        tip("Pong", 0);
        tip("Gift", 2);
        tip("Gift", 2);
        // Ping, Pong and both gifts are queued: gifts pass the throttle even when repeated.
        assertEquals(4, LocalConnection.pending());
        // Both gifts arrive, yet a single "Gift" line is drawn, first as the pinned line.
        assertEquals(List.of("Gift", "Ping", "Pong"), hud());
        // 600 ms passes the 500 ms window, so the second Pong is sent and merges into "Pong ×2".
        Thread.sleep(600);
        tip("Pong", 0);
        assertEquals(List.of("Gift", "Ping", "Pong ×2"), hud());
    }

    @Test
    void adjustModeDragsTheTipBoxAndSavesThePosition() throws Exception {
        HexConfig.TIP_ADJUST_MODE.set(true);
        try {
            // The label shows the tip box's screen position.
            assertEquals(List.of("Drag to move the tips (0,2)"), hud());
            game.client.moveMouse(200, 100);
            game.client.clickAt(200, 100);
            // A click away from the box leaves TIP_X where it was.
            assertEquals(8, HexConfig.TIP_X.get());
            game.client.moveMouse(20, 8);
            game.client.f_91067_.press(0);
            // The drag is 107 px right and 60 px down, so the label moves from (0,2) to (107,62);
            // TIP_X gains 1002 (107 × 4000 / 427) and TIP_Y 1000 (60 × 4000 / 240), matching 1010
            // and 1034.
            game.client.moveMouse(127, 68);
            // A frame is drawn while the button is still held, so the drag is seen in progress
            // before the release.
            hud();
            game.client.f_91067_.release(0);
            assertEquals(1010, HexConfig.TIP_X.get());
            assertEquals(1034, HexConfig.TIP_Y.get());
            assertEquals(List.of("Drag to move the tips (107,62)"), hud());
            Path file = game.gameDir.resolve("config/hexworkshop-client.toml");
            assertTrue(Files.readString(file).contains("tipX = 1010"), Files.readString(file));
        } finally {
            HexConfig.TIP_ADJUST_MODE.set(false);
            HexConfig.TIP_X.set(8);
            HexConfig.TIP_Y.set(34);
        }
        // Once adjust mode is off, the drag label is gone from the HUD.
        assertFalse(hud().stream().anyMatch(s -> s.startsWith("Drag")));
    }
}
