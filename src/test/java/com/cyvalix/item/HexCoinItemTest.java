/*
 * Drives one use of a held coin stack through the test game's commands and checks the visible
 * results: the tooltip lines, the action-bar message, the balance and what is left in the main
 * hand. The balance is set before the give, so the expected 45 is the known 5 plus the 40 given.
 */
package com.cyvalix.item;

import static com.cyvalix.TestGame.game;
import static com.cyvalix.TestGame.last;
import static com.cyvalix.TestGame.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyvalix.TestGame;
import com.cyvalix.capability.ModCapabilities;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Job F1: right-clicking a stack of hex coins deposits the whole stack. */
class HexCoinItemTest {
    @BeforeAll
    static void start() {
        TestGame.start();
    }

    @Test
    void usingAStackDepositsItAll() {
        run("/hexworkshop coins set @s 5");
        run("/give @s hexworkshop:hex_coin 40");
        // The tooltip is read from this stack with the player as viewer and the flag shown, then
        // turned into plain strings so that one string comparison checks every line.
        ItemStack held = game.player().m_21120_(InteractionHand.MAIN_HAND);
        assertEquals("[Hex Coin, Use to add the whole stack to your coin balance.]",
                held.m_41651_(game.player(), TooltipFlag.f_256752_).stream().map(c -> c.getString()).toList().toString());
        game.use();
        assertEquals("[action bar] Deposited 40 coins", last());
        assertEquals(45, ModCapabilities.get(game.player()).getCoins());
        assertTrue(game.player().m_21120_(InteractionHand.MAIN_HAND).m_41619_());
    }
}
