/*
 * Checks Twilight Forest hex effects on the shared TestGame player: boss-specific damage, kill
 * rewards, a resistance ceiling and a guard effect. Each test installs its event string under
 * hex_tf_t through LinkTests.hex and measures hits with the LinkTests helpers.
 */
package com.cyvalix.link;

import static com.cyvalix.TestGame.game;
import static com.cyvalix.link.LinkTests.hit;
import static com.cyvalix.link.LinkTests.hurt;
import static com.cyvalix.link.LinkTests.spawn;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;


import com.cyvalix.TestGame;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import twilightforest.TwilightForestMod;

/** Job N4: Twilight Forest's bosses, with twilightforest reported loaded. */
class TwilightLinkTest {
    @BeforeAll
    static void start() {
        TestGame.start("twilightforest");
    }

    static void hex(String event) throws Exception {
        LinkTests.hex("hex_tf_t", event);
    }

    @Test
    void bossDamageKillHealAndBuff() throws Exception {
        ServerPlayer p = game.player();
        hex("tf_naga_damage:0.3,tf_boss_damage:0.2,tf_boss_kill_heal:4,tf_boss_kill_buff:0.5");
        // Against the Naga the naga and boss bonuses add up, 0.3 + 0.2, so 10 becomes 15. The
        // Ur-Ghast gets only +0.2 and the kobold gets none.
        assertEquals(15f, hit(TwilightForestMod.NAGA.get(), 10f), 1e-4);
        assertEquals(12f, hit(TwilightForestMod.UR_GHAST.get(), 10f), 1e-4);
        assertEquals(10f, hit(TwilightForestMod.KOBOLD.get(), 10f), 1e-4);
        p.m_21153_(10f);
        // Killing the Lich lifts m_21223_ from 10 to 14. The 0.5 kill buff then adds to the 0.2
        // boss bonus, so the next Ur-Ghast hit is 10 × 1.7 = 17.
        hit(TwilightForestMod.LICH.get(), 1000f);
        assertEquals(14f, p.m_21223_(), 1e-4);
        assertEquals(17f, hit(TwilightForestMod.UR_GHAST.get(), 10f), 1e-4);
    }

    @Test
    void bossResistCappedAtNinety() throws Exception {
        ServerPlayer p = game.player();
        hex("tf_boss_resist:2");
        p.m_21153_(20f);
        // tf_boss_resist:2 leaves 1 of 10 from the Hydra, a 90% ceiling, while the non-boss kobold
        // still deals 10.
        assertEquals(1f, hurt(p, p.m_269291_().mobAttack(spawn(TwilightForestMod.HYDRA.get())), 10f), 1e-4);
        assertEquals(10f, hurt(p, p.m_269291_().mobAttack(spawn(TwilightForestMod.KOBOLD.get())), 10f), 1e-4);
    }

    @Test
    void twilightGuardOnceInFiveMinutes() throws Exception {
        ServerPlayer p = game.player();
        hex("class_twilight_guard:1");
        // The first Alpha Yeti kill grants MobEffects.f_19606_ with m_19564_ of 4.
        hit(TwilightForestMod.ALPHA_YETI.get(), 1000f);
        assertEquals(4, p.m_21124_(MobEffects.f_19606_).m_19564_());
        p.m_21195_(MobEffects.f_19606_);
        // After the effect is removed, an immediate second kill grants nothing, so the guard does
        // not fire twice in a row.
        hit(TwilightForestMod.ALPHA_YETI.get(), 1000f);
        assertNull(p.m_21124_(MobEffects.f_19606_));
    }
}
