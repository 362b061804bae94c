/*
 * Registers a test hex whose event is bow_noslow:1, then measures the client player's forward
 * input after one client tick while walking forward and using a bow or a shield, with and without
 * that hex. Before each measurement the server data is cleared, the hex optionally applied and the
 * data synced, so the client sees only the chosen state.
 */
package com.cyvalix.client;

import static com.cyvalix.TestGame.game;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import com.cyvalix.TestGame;
import com.cyvalix.capability.ModCapabilities;
import com.cyvalix.capability.PlayerData;
import com.cyvalix.event.HextechEvents;
import com.cyvalix.hextech.HextechDefinition;
import com.cyvalix.hextech.HextechRarity;
import com.cyvalix.hextech.HextechRegistry;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Job J2: a bow_noslow hex (synced to the client) undoes the slowdown of walking while drawing a bow. */
class ClientBowEventsTest {
    @BeforeAll
    static void start() {
        TestGame.start();
        // Registered once for the class after the game starts; forwardWhileUsing applies it by
        // this id.
        HextechRegistry.put("test_noslow", new HextechDefinition("test_noslow", HextechRarity.SILVER, 10, List.of(), "bow_noslow:1"));
    }

    /** The client player's forward input after a client tick, walking forward while using the item. */
    private static float forwardWhileUsing(Item item, boolean hex) {
        PlayerData data = ModCapabilities.get(game.player());
        data.clearAll();
        if (hex) data.applyHex("test_noslow");
        // The server tick after the sync lets the synced data reach the client before the client
        // tick reads it.
        HextechEvents.sync(game.player());
        game.tick(1);
        LocalPlayer c = game.client.f_91074_;
        // Ends any use left from the previous call so each measurement starts a fresh use.
        c.stopUsingItem();
        c.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(item));
        c.startUsingItem(InteractionHand.MAIN_HAND);
        // Holding forward gives a full input of 1.0 before any slowdown.
        c.f_108618_.up = true;
        game.client.tick();
        return c.f_108618_.f_108567_;
    }

    @Test
    void bowNoSlowKeepsFullSpeedWhileDrawing() {
        assertEquals(1.0f, forwardWhileUsing(Items.BOW, true), 1e-6);
        // Without the hex a drawn bow leaves 0.2 of the input; the shield case keeps 0.2 even with
        // the hex, so it lifts the slowdown for the bow but not for every used item.
        assertEquals(0.2f, forwardWhileUsing(Items.BOW, false), 1e-6);
        assertEquals(0.2f, forwardWhileUsing(Items.SHIELD, true), 1e-6);
    }
}
