/*
 * Checks the four keep-on-death game rules: each starts false, and each decides on its own whether
 * coins or hexes survive a death. A death is caused with maximum damage and the respawned player's
 * data is read after one tick. The rules tab of the cloth_config screen is driven too, to show
 * that toggling and saving sets the game rule on the server and writes the client config file.
 */
package com.cyvalix.config;

import static com.cyvalix.TestGame.game;
import static com.cyvalix.TestGame.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;

import com.cyvalix.TestGame;
import com.cyvalix.capability.ModCapabilities;
import com.cyvalix.capability.PlayerData;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Job K3: the four keep-on-death game rules, set by /gamerule and by the config screen's rules tab. */
class HexGameRulesTest {
    @BeforeAll
    static void start() {
        TestGame.start("cloth_config");
    }

    /** Gives the player coins and a hex, kills it, and returns [coins, hexes] of the respawned player. */
    private static List<Integer> dieWithCoinsAndAHex() {
        run("/hexworkshop coins set @s 300");
        // Adds the hex directly to the list, so the death logic is tested without a draw.
        ModCapabilities.get(game.player()).getHexes().add(new PlayerData.HexEntry("hex_colossus", 1));
        game.player().m_6469_(game.player().m_269291_().m_287172_(), Float.MAX_VALUE);
        game.tick(1);
        PlayerData d = ModCapabilities.get(game.player());
        return List.of(d.getCoins(), d.getHexes().size());
    }

    @Test
    void keepRulesDecideWhatSurvivesDeath() {
        for (String rule : List.of("Hexes", "Forges", "Equips", "Coins")) {
            assertEquals("[chat] Gamerule hexworkshopKeep" + rule + " is currently set to: false", run("/gamerule hexworkshopKeep" + rule).get(0));
        }
        // With every rule false both the 300 coins and the hex are lost; each later call gives new
        // coins and a new hex, so the counts only reflect the rules in force.
        assertEquals(List.of(0, 0), dieWithCoinsAndAHex());
        run("/gamerule hexworkshopKeepCoins true");
        assertEquals(List.of(300, 0), dieWithCoinsAndAHex());
        run("/gamerule hexworkshopKeepHexes true");
        run("/gamerule hexworkshopKeepCoins false");
        assertEquals(List.of(0, 1), dieWithCoinsAndAHex());
        // Turns the rule back off so the shared game starts the next test with the defaults.
        run("/gamerule hexworkshopKeepHexes false");
    }

    @Test
    void rulesTabSetsTheRuleOnTheServerAndSavesTheClientConfig() throws Exception {
        // Each pass toggles the same entry, so the first save turns it on and the second turns it
        // back off.
        for (String value : List.of("on", "off")) {
            game.openConfig();
            game.click("Keep on Death");
            game.click("Keep coins on death");
            int from = TestGame.OUT.size();
            game.click("Save & Quit");
            assertTrue(TestGame.OUT.subList(from, TestGame.OUT.size()).contains("[action bar] Keep coins on death set to " + value));
            boolean on = value.equals("on");
            assertEquals("[chat] Gamerule hexworkshopKeepCoins is currently set to: " + on, run("/gamerule hexworkshopKeepCoins").get(0));
            String file = Files.readString(game.gameDir.resolve("config/hexworkshop-client.toml"));
            assertTrue(file.contains("keepDeathCoins = " + on), file);
        }
    }
}
