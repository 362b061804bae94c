/*
 * Drives the workshop page and its roll screens the way a player would, through the shared
 * TestGame: key presses open the page, clicks on widgets by their text act on it, and assertions
 * read the player data, the visible text and the action-bar lines collected in OUT. Each test
 * starts from fresh(), which closes any screen and resets coins and levels. Paying for a draw
 * creates a pending roll, whose options the test reads to learn which card to click. Confirming,
 * cancelling or pressing Esc ends the roll and returns to the tab the draw came from.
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
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import com.cyvalix.TestGame;
import com.cyvalix.config.HexConfig;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Jobs C1-C9: the workshop page (H key), its six tabs and the roll screens, clicked as a player does. */
class HextechPageScreenTest {
    /**
     * Runs once for the class, so every test shares one started game and must set its own coins,
     * levels and screen through fresh().
     */
    @BeforeAll
    static void start() {
        TestGame.start();
    }

    /**
     * The client's current screen, or null when none is open.
     */
    static Screen open() {
        return game.client.f_91080_;
    }

    /** Clicks the n-th widget (from 0) whose message is the text. */
    static List<String> clickNth(String text, int n) {
        // Remembers how long OUT is before the click, so only the lines this click produced are
        // returned.
        int from = OUT.size();
        List<AbstractWidget> ws = game.client.widgets().stream().filter(w -> w.m_6035_().getString().equals(text)).toList();
        // Fails with an index error when fewer than n+1 widgets carry the text; one tick lets the
        // click reach the server and its answer come back.
        game.client.clickWidget(ws.get(n));
        game.tick(1);
        return new ArrayList<>(OUT.subList(from, OUT.size()));
    }

    /**
     * Resolves a translation key the same way the screens do, so names can be compared with what
     * is drawn.
     */
    static String tr(String key) {
        return Component.m_237115_(key).getString();
    }

    static void fresh(int coins, int levels) {
        // Closes the open screen before the reset, so a leftover roll or page does not carry into
        // the next test.
        game.client.m_91152_(null);
        reset(coins, levels);
    }

    /** Presses H and opens a tab. */
    static void page(String tab) {
        // Passing null first makes the H key open the page from a clean state; the assert fails if
        // the key binding is not handled.
        game.client.m_91152_(null);
        assertTrue(game.key("key.cyvalix.open_hextech"));
        click(tab);
    }

    static int cards() {
        // Counts only roll cards, ignoring the Confirm, Reroll and Cancel buttons that share the
        // roll screen.
        return (int) game.client.widgets().stream().filter(w -> w instanceof RollScreen.CardButton).count();
    }

    @Test
    void basicForgeOpensThreeCardsAndThePickedForgeShowsOnTheForgeTab() {
        fresh(1000, 0);
        page("Forge");
        assertTrue(shown().contains("Coins: 1000"));
        click("Basic forge");
        assertInstanceOf(RollScreen.class, open());
        assertEquals(3, cards());
        // The second offered stat (index 1) is chosen so the test does not depend on the order of
        // the first card.
        String stat = data().getPendingRoll().options.get(1);
        String name = tr("cyvalix.forge." + stat + ".name");
        click(name);
        click("Confirm");
        assertEquals(stat, data().getForges().get(0).stat);
        HextechPageScreen page = assertInstanceOf(HextechPageScreen.class, open());
        assertEquals(HextechPageScreen.TAB_FORGE, page.currentTab());
        String s = shown();
        // 1000 coins minus the basic forge price of 100 leaves 900.
        assertTrue(s.contains("Coins: 900") && s.contains("Forges: 1") && s.contains(name), s);
        // a sync (the command) rebuilds the page on the same tab
        run("/hexworkshop coins set @s 50");
        assertEquals(HextechPageScreen.TAB_FORGE, ((HextechPageScreen) open()).currentTab());
        assertTrue(shown().contains("Coins: 50"));
        // At 50 coins both draws are refused and no roll opens: the basic forge needs 100 and the
        // random forge 175.
        assertEquals(List.of("[action bar] Not enough coins (need 100)"), click("Basic forge"));
        assertEquals(List.of("[action bar] Not enough coins (need 175)"), click("Random forge"));
    }

    @Test
    void rerollOnceThenCancelBackToTheForgeTab() {
        fresh(500, 0);
        page("Forge");
        click("Random forge");
        // 500 minus the random forge price of 175 is 325.
        assertEquals(325, data().getCoins());
        click("Reroll (20 coins)");
        // The reroll costs 20 more, so 325 becomes 305, and only one reroll is allowed per roll.
        assertEquals(305, data().getCoins());
        assertTrue(data().getPendingRoll().rerolled);
        assertFalse(shown().contains("Reroll"), "a rerolled offer has no reroll button");
        assertEquals(List.of("[action bar] Draw cancelled"), click("Cancel"));
        assertNull(data().getPendingRoll());
        assertEquals(HextechPageScreen.TAB_FORGE, ((HextechPageScreen) open()).currentTab());
        // Esc cancels as well
        click("Random forge");
        // Key code 256 is Escape; it has to cancel the pending roll just as the Cancel button
        // does.
        game.client.keyPress(256, 0);
        game.tick(1);
        assertNull(data().getPendingRoll());
        assertInstanceOf(HextechPageScreen.class, open());
    }

    @Test
    void hexDrawButtonsSendTheirPoolAndThePickShowsInTheList() {
        fresh(0, 0);
        page("Hexes");
        // With no XP the All pool is refused, and the refusal names a cost of 400.
        assertEquals(List.of("[action bar] Not enough XP (need 400)"), click("Draw: All"));
        run("/xp add @s 18 levels");
        // Adding 18 levels first covers that cost; the DLC pool offers two cards, and its ids come
        // from the example packs.
        click("DLC");
        assertEquals(2, cards());
        String id = data().getPendingRoll().options.get(1);
        assertTrue(id.startsWith("example_"), id);
        // Both settings are turned off so that a single click on a card picks it and then closes
        // the workshop; the finally block restores them, because the other tests expect the
        // confirm step and the page to stay open.
        HexConfig.CONFIRM_SELECT.set(false);
        HexConfig.KEEP_WORKSHOP_OPEN.set(false);
        try {
            click(tr("cyvalix.hextech." + id + ".name"));
        } finally {
            HexConfig.CONFIRM_SELECT.set(true);
            HexConfig.KEEP_WORKSHOP_OPEN.set(true);
        }
        assertNull(open(), "without keepWorkshopOpen the pick closes the screen");
        assertEquals(id, data().getHexes().get(0).id);
        page("Hexes");
        String s = shown();
        assertTrue(s.contains(tr("cyvalix.hextech." + id + ".name") + "  Lv.1") && s.contains("Slots: 1 / 16"), s);
        click("Fun");
        assertTrue(shown().contains("No hexes in this category."));
    }

    @Test
    void overviewAndBondsShowWhatTheHexesGive() {
        fresh(0, 0);
        data().applyHex("hex_colossus");
        data().applyHex("hex_midas_hand");
        // The hexes are written straight into the data, so their modifiers are applied by hand
        // before anything is shown.
        data().applyModifiers(game.player());
        // Adding zero coins changes nothing but sends a sync, which fills the overview with the
        // new values.
        run("/hexworkshop coins add @s 0");
        page("Overview");
        String s = shown();
        // Stat lines are drawn as a name on one line and its value on the next; Knockback is
        // listed under the Minor stats group.
        assertTrue(s.contains("HP\n30\nATK\n1\nArmor\n4") && s.contains("Coin Bonus\n+45%") && s.contains("Knockback"), s);
        click("Minor stats");
        assertFalse(shown().contains("Knockback"), "the minor stats group collapses");
        page("Bonds");
        s = shown();
        // Bond progress reads as count/threshold: one Fortune hex counts toward two, and no
        // Bladestorm hex toward four.
        assertTrue(s.contains("Fortune\n1/2") && s.contains("Bastion\n1/3") && s.contains("Bladestorm\n0/4"), s);
    }

    @Test
    void equipmentBuyPickGallerySell() {
        fresh(5120, 0);
        page("Equipment");
        click("Gold equipment");
        assertInstanceOf(EquipRollScreen.class, open());
        // Esc on the equipment roll cancels it and returns to the Equipment tab, as on the forge
        // roll.
        game.client.keyPress(256, 0);
        game.tick(1);
        assertEquals("[action bar] Draw cancelled", TestGame.last());
        assertEquals(HextechPageScreen.TAB_EQUIP, ((HextechPageScreen) open()).currentTab());
        click("Gold equipment");
        click("Reroll (20 coins)");
        assertInstanceOf(EquipRollScreen.class, open());
        assertEquals(3, cards());
        assertFalse(shown().contains("Reroll"));
        // 5120 starting coins, minus the two gold draws and the 20-coin reroll, leaves 100 here.
        assertEquals(100, data().getCoins());
        String id = data().getPendingRoll().options.get(2);
        String name = tr("cyvalix.equip." + id + ".name");
        click(name);
        click("Confirm");
        assertEquals(id, data().getEquipment().get(0).id);
        assertEquals(HextechPageScreen.TAB_EQUIP, ((HextechPageScreen) open()).currentTab());
        assertTrue(shown().contains("◆ " + name));
        click("Gallery");
        assertTrue(shown().contains("Owned 1 / 8"));
        click("Equipped");
        // With 100 coins the prismatic draw, at 4000, is refused.
        assertEquals(List.of("[action bar] Not enough coins (need 4000)"), click("Prismatic equipment"));
        List<String> sold = clickNth("Sell", 0);
        assertTrue(sold.get(0).startsWith("[action bar] Equipment sold for "), sold.toString());
        assertTrue(data().getEquipment().isEmpty());
        // The sixth Sell button is clicked once the equipment list is empty, and nothing is sold
        // or reported.
        assertEquals(List.of(), clickNth("Sell", 5));
    }

    @Test
    void rechargeSellsMaterialsAndBuysEmeralds() {
        fresh(0, 0);
        // 64 iron ingots are the material that the exchange tab can sell.
        run("/give @s minecraft:iron_ingot 64");
        page("Exchange");
        // The first x1 button trades emeralds, and the player has none.
        assertEquals(List.of("[action bar] Not enough Emerald"), clickNth("x1", 0));
        // The third x64 button sells all 64 ingots at one coin each, giving 64 coins.
        assertEquals(List.of("[action bar] Exchanged 64 items for 64 coins"), clickNth("x64", 2));
        assertEquals(64, data().getCoins());
        // Those 64 coins buy exactly one emerald, leaving 0 coins.
        assertEquals(List.of("[action bar] Bought 1 emeralds for 64 coins"), clickNth("1", 0));
        assertEquals(0, data().getCoins());
        // Selling that one emerald through the first x1 button brings the 64 coins back.
        assertEquals(List.of("[action bar] Exchanged 1 items for 64 coins"), clickNth("x1", 0));
    }
}
