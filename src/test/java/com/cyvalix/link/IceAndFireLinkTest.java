/*
 * Checks Ice and Fire hexes: damage bonuses by mob family, resists against dragon breath and
 * gorgon damage, and a kill reward that turns on a family bonus. The breath and gorgon damage
 * sources come from the mod's own registry, with a spawned dragon as their cause.
 */
package com.cyvalix.link;

import static com.cyvalix.TestGame.game;
import static com.cyvalix.link.LinkTests.hit;
import static com.cyvalix.link.LinkTests.hurt;
import static com.cyvalix.link.LinkTests.spawn;
import static com.github.alexthe666.iceandfire.entity.IafEntityRegistry.FIRE_DRAGON;
import static com.github.alexthe666.iceandfire.entity.IafEntityRegistry.HYDRA;
import static com.github.alexthe666.iceandfire.entity.IafEntityRegistry.ICE_DRAGON;
import static org.junit.jupiter.api.Assertions.assertEquals;


import com.cyvalix.TestGame;
import com.github.alexthe666.iceandfire.misc.IafDamageRegistry;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Job N2: Ice and Fire's mobs and breath, with iceandfire reported loaded. */
class IceAndFireLinkTest {
    @BeforeAll
    static void start() {
        TestGame.start("iceandfire");
    }

    static void hex(String event) throws Exception {
        LinkTests.hex("hex_iaf_t", event);
    }

    @Test
    void damageByFamilyCappedAtSixTimes() throws Exception {
        hex("iaf_dragon_damage:0.2,iaf_fire_dragon_damage:0.2,iaf_hydra_damage:9");
        // The fire dragon gets both dragon tokens (+40%) and the ice dragon only the general one
        // (+20%); the hydra's 9 stops at six times, giving 60.
        assertEquals(14f, hit(FIRE_DRAGON.get(), 10f), 1e-4);
        assertEquals(12f, hit(ICE_DRAGON.get(), 10f), 1e-4);
        assertEquals(60f, hit(HYDRA.get(), 10f), 1e-4);
        assertEquals(10f, hit(EntityType.ZOMBIE, 10f), 1e-4);
    }

    @Test
    void breathAndGorgonResistCappedAtNinety() throws Exception {
        ServerPlayer p = game.player();
        LivingEntity dragon = spawn(FIRE_DRAGON.get());
        hex("iaf_dragon_resist:0.5,iaf_gorgon_resist:0.5");
        p.m_21153_(20f);
        // The dragon resist of 0.5 halves 8 to 4.
        assertEquals(4f, hurt(p, IafDamageRegistry.causeDragonIceDamage(dragon), 8f), 1e-4);
        hex("iaf_gorgon_resist:2");
        p.m_21153_(20f);
        // A gorgon resist of 2 still leaves 1 of 10, so the reduction stops at 90%.
        assertEquals(1f, hurt(p, IafDamageRegistry.causeGorgonDamage(dragon), 10f), 1e-4);
    }

    @Test
    void dragonKillHealsAndBuffsFamilyDamage() throws Exception {
        ServerPlayer p = game.player();
        hex("iaf_dragon_kill_heal:4,iaf_dragon_kill_buff:0.5");
        // Before any dragon kill, the hydra takes no bonus.
        assertEquals(10f, hit(HYDRA.get(), 10f), 1e-4);
        p.m_21153_(10f);
        LivingEntity dragon = spawn(ICE_DRAGON.get());
        // The dragon is killed through hurt, which resets invulnerableTime first, using a source
        // built from the player.
        hurt(dragon, p.m_269291_().m_269075_(p), 1000f);
        // The rise from 10 to 14 is the heal token's 4.
        assertEquals(14f, p.m_21223_(), 1e-4);
        // After the kill the hydra hit gains the 0.5 buff, while a zombie stays unaffected.
        assertEquals(15f, hit(HYDRA.get(), 10f), 1e-4);
        assertEquals(10f, hit(EntityType.ZOMBIE, 10f), 1e-4);
    }
}
