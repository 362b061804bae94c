/*
 * Checks PlayerData against one started game whose player "Tester" is shared by all tests in the
 * class. It covers coins and hexes kept across a server stop and start, unknown hex ids dropped on
 * NBT load, copyFrom carrying coins, slots, draws and hexes but no pending roll, and repeated
 * hexes raising a level that sets attribute values. Tests that depend on an empty hex list clear
 * the player's data first.
 */
package com.cyvalix.capability;

import static com.cyvalix.TestGame.game;
import static com.cyvalix.TestGame.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.cyvalix.TestGame;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.entity.ai.attributes.Attributes;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Jobs O2-O5 and the player's data across a restart. */
class PlayerDataTest {
    @BeforeAll
    static void start() {
        TestGame.start();
    }

    private static PlayerData data() {
        return ModCapabilities.get(game.player());
    }

    @Test
    void dataSurvivesARestart() {
        run("/hexworkshop coins set @s 500");
        data().applyHex("hex_titan");
        // Stopping and restarting with the same name makes the player load from saved data, so the
        // values read afterwards have made the trip through PlayerData's NBT form via the
        // capability provider.
        game.stopServer();
        game.startServer("Tester");
        // Only the first line sent by the view command is compared; it holds both the coins and
        // the forge count.
        assertEquals("[chat] Cyvalix [Tester] coins=500 forges=0/1hexes", run("/hexworkshop view @s").get(0));
        assertEquals("hex_titan", data().getHexes().get(0).id);
    }

    @Test
    void attributeUnlockLiftsTheCaps() {
        var zombie = net.minecraft.world.entity.EntityType.ZOMBIE.m_20615_(game.player().m_9236_());
        var health = ((net.minecraft.world.entity.LivingEntity) zombie).m_21051_(Attributes.f_22276_);
        health.setBaseValue(5000);
        assertEquals(5000, health.m_22135_());
    }

    @Test
    void unknownIdsAreDroppedOnLoad() {
        // Starts from a real serialized tag so every other key keeps its normal form and only the
        // hex list is replaced.
        CompoundTag tag = new PlayerData().serializeNBT();
        ListTag hexes = new ListTag();
        // One id the registry knows and one it does not; after loading, the test expects a single
        // entry, hex_titan at index 0.
        for (String id : new String[] {"hex_titan", "hex_gone"}) {
            CompoundTag h = new CompoundTag();
            h.m_128359_("id", id);
            h.m_128405_("level", 1);
            hexes.add(h);
        }
        tag.m_128365_("hexes", hexes);
        PlayerData loaded = new PlayerData();
        loaded.deserializeNBT(tag);
        assertEquals(1, loaded.getHexes().size());
        assertEquals("hex_titan", loaded.getHexes().get(0).id);
    }

    @Test
    void copyFromKeepsHexesCoinsSlotsAndDraws() {
        PlayerData old = new PlayerData();
        old.setCoins(42);
        old.applyHex("hex_titan");
        old.addForgeSlot();
        old.setDrawCount(7);
        PlayerData fresh = new PlayerData();
        fresh.copyFrom(old);
        assertEquals(42, fresh.getCoins());
        // The slot limit is compared between the two objects rather than against a fixed number,
        // so the check holds whatever one addForgeSlot adds.
        assertEquals(old.hexSlotLimit(), fresh.hexSlotLimit());
        assertEquals(7, fresh.getDrawCount());
        assertEquals("hex_titan", fresh.getHexes().get(0).id);
        // A fresh PlayerData has no pending roll and copyFrom must not give it one.
        assertNull(fresh.getPendingRoll());
    }

    @Test
    void hexModifiersScaleWithLevel() {
        // dataSurvivesARestart may already have left hex_titan on the shared player, which would
        // push the level past 2.
        run("/hexworkshop clear @s");
        data().applyHex("hex_titan");
        // Applying the same id again raises the existing entry's level instead of adding a second
        // entry, so index 0 ends at level 2.
        data().applyHex("hex_titan");
        data().applyModifiers(game.player());
        assertEquals(2, data().getHexes().get(0).level);
        // Expected values are a base plus the level-2 bonus: 1 + 5.0 and 20 + 12.0, within 1e-9.
        assertEquals(1 + 5.0, game.player().m_21051_(Attributes.f_22281_).m_22135_(), 1e-9);
        assertEquals(20 + 12.0, game.player().m_21051_(Attributes.f_22276_).m_22135_(), 1e-9);
    }
}
