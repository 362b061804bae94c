/*
 * Opens the mod's config screen in a game started with cloth_config reported loaded, and checks
 * its tabs, a client toggle saved to its TOML file, a Keep on Death option turned into a server
 * gamerule, and a DLC pack switched off in the DLC index. toggle always ends with Save & Quit, so
 * each change is written before the checks read it.
 */
package com.cyvalix.client.gui;

import static com.cyvalix.TestGame.game;
import static com.cyvalix.TestGame.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;

import com.cyvalix.TestGame;
import com.cyvalix.config.HexConfig;
import com.cyvalix.dlc.DlcManager;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Job C16: the config screen that Forge's mod list opens when cloth_config is loaded. */
class HexConfigScreenTest {
    @BeforeAll
    static void start() {
        TestGame.start("cloth_config");
    }

    /** Opens the config screen, goes to a tab, clicks a row and saves. */
    static void toggle(String tab, String row) {
        assertTrue(game.openConfig());
        assertTrue(game.click(tab), tab);
        assertTrue(game.click(row), row);
        assertTrue(game.click("Save & Quit"));
    }

    @Test
    void elevenTabsAndAClientToggleIsSavedToItsFile() throws Exception {
        assertTrue(game.openConfig());
        String s = String.join("|", game.screen());
        // Tab labels joined with "|" in screen order; the trailing "|" shows more text is drawn
        // after the last tab.
        assertTrue(s.contains("Drawing|Economy|Linked Mods|World Hexes|Forge & Stacks|Storage|HUD|Layout|DLC Packs|Client|Keep on Death|"), s);
        toggle("Client", "Return to workshop");
        assertFalse(HexConfig.KEEP_WORKSHOP_OPEN.get());
        // The saved file is read from disk, proving Save & Quit wrote the value and not just the
        // in-memory setting.
        assertTrue(Files.readString(game.gameDir.resolve("config/hexworkshop-client.toml")).contains("keepWorkshopOpen = false"));
        // A second toggle flips the setting back to true, leaving it as the test found it.
        toggle("Client", "Return to workshop");
        assertTrue(HexConfig.KEEP_WORKSHOP_OPEN.get());
    }

    @Test
    void keepOnDeathRuleIsSentToTheServer() {
        toggle("Keep on Death", "Keep coins on death");
        assertTrue(HexConfig.KEEP_DEATH_COINS.get());
        // The gamerule query is answered by the server, so the client-side option has reached it.
        assertEquals(List.of("[chat] Gamerule hexworkshopKeepCoins is currently set to: true"), run("/gamerule hexworkshopKeepCoins"));
    }

    @Test
    void dlcTabTogglesAPack() throws Exception {
        // The row is clicked by its displayed label; the pack is then looked up by an id
        // containing VanillaRevival.
        toggle("DLC Packs", "原版向");
        DlcManager.PackInfo pack = DlcManager.packs().stream().filter(p -> p.id.contains("VanillaRevival")).findFirst().orElseThrow();
        assertFalse(pack.enabled);
        // The index file records the pack's zip name with false.
        assertTrue(Files.readString(game.gameDir.resolve("hexworkshop_dlc/dlc_index.json")).contains("VanillaRevival.zip\": false"));
    }
}
