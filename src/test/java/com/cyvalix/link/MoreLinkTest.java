/*
 * Checks hex effects tied to Goety, Cataclysm, Artifacts and Farmer's Delight content on the
 * shared TestGame player. Each test installs one event string through hex, which hands it to
 * LinkTests.hex under the id hex_goety_t. It then drives hits, kills or item use through the
 * LinkTests and TestGame helpers and reads back coins or the player's numbers.
 */
package com.cyvalix.link;

import static com.cyvalix.TestGame.game;
import static com.cyvalix.link.LinkTests.hit;
import static com.cyvalix.link.LinkTests.hurt;
import static com.cyvalix.link.LinkTests.spawn;
import static org.junit.jupiter.api.Assertions.assertEquals;


import artifacts.Artifacts;
import com.Polarice3.Goety.Goety;
import com.cyvalix.TestGame;
import com.cyvalix.capability.PlayerData;
import com.cyvalix.config.HexConfig;
import com.github.L_Ender.cataclysm.Cataclysm;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.common.inventory.DynamicStackHandler;

/** Job N6: Cataclysm, Goety, Artifacts and Farmer's Delight, reported loaded. */
class MoreLinkTest {
    @BeforeAll
    static void start() {
        TestGame.start("goety", "cataclysm", "artifacts", "farmersdelight");
        HexConfig.COIN_MIN.set(0); // ordinary kills pay no coins of their own
        HexConfig.COIN_MAX.set(0);
    }

    static PlayerData hex(String event) throws Exception {
        return LinkTests.hex("hex_goety_t", event);
    }

    @Test
    void goetyKillPaysSoulCoins() throws Exception {
        ServerPlayer p = game.player();
        PlayerData d = hex("goety_soul:0.5");
        d.setCoins(0);
        p.m_21153_(10f);
        // The Wraith kill pays 10 coins and moves m_21223_ from 10 to 10.5. The zombie kill after
        // it pays nothing, because COIN_MIN and COIN_MAX are 0.
        hit(Goety.WRAITH.get(), 100f);
        assertEquals(10, d.getCoins());
        assertEquals(10.5f, p.m_21223_(), 1e-4);
        hit(EntityType.ZOMBIE, 100f);
        assertEquals(10, d.getCoins());
    }

    @Test
    void groupDamageAndResistCapped() throws Exception {
        ServerPlayer p = game.player();
        hex("cataclysm_damage:0.5,goety_damage:9,cataclysm_resist:2");
        // cataclysm_damage:0.5 turns 10 into 15 against Ignis. goety_damage:9 would give 100
        // against the Apostle, so the expected 60 holds that bonus to +500%. The zombie is in
        // neither group and takes 10.
        assertEquals(15f, hit(Cataclysm.IGNIS.get(), 10f), 1e-4);
        assertEquals(60f, hit(Goety.APOSTLE.get(), 10f), 1e-4);
        assertEquals(10f, hit(EntityType.ZOMBIE, 10f), 1e-4);
        p.m_21153_(20f);
        // cataclysm_resist:2 would cancel the whole hit, yet 1 of the 10 still gets through, so
        // resistance stops at 90%.
        assertEquals(1f, hurt(p, p.m_269291_().mobAttack(spawn(Cataclysm.ENDER_GOLEM.get())), 10f), 1e-4);
    }

    @Test
    void artifactRageWhenCarriedInCuriosBelowHalfHealth() throws Exception {
        ServerPlayer p = game.player();
        hex("artifact_rage:0.5");
        p.m_21153_(8f);
        // At 8 without the glove, rage adds nothing. Once the power glove sits in curios slot 0,
        // the same hit reaches 15, and at 12 it drops back to 10.
        assertEquals(10f, hit(EntityType.ZOMBIE, 10f), 1e-4);
        DynamicStackHandler curios = (DynamicStackHandler) CuriosApi.getCuriosInventory(p).resolve().get().getEquippedCurios();
        curios.setStackInSlot(0, new ItemStack(Artifacts.POWER_GLOVE.get()));
        assertEquals(15f, hit(EntityType.ZOMBIE, 10f), 1e-4);
        p.m_21153_(12f);
        assertEquals(10f, hit(EntityType.ZOMBIE, 10f), 1e-4);
        // Empties the curios slot again so the glove does not stay on the player for later tests.
        curios.setStackInSlot(0, ItemStack.f_41583_);
    }

    @Test
    void farmerChefHealsOnEating() throws Exception {
        ServerPlayer p = game.player();
        hex("farmer_chef:1.5");
        p.m_21153_(10f);
        p.m_36324_().setFoodLevel(10);
        p.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.BREAD));
        // game.use() uses the held bread and tick(40) runs 40 ticks before the reading, which is
        // expected to land 3 above the starting 10.
        game.use();
        game.tick(40);
        assertEquals(13f, p.m_21223_(), 1e-4);
    }
}
