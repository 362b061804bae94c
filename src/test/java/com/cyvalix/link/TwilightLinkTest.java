package com.cyvalix.link;

import static com.cyvalix.TestGame.game;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Files;
import java.nio.file.Path;

import com.cyvalix.TestGame;
import com.cyvalix.capability.ModCapabilities;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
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
        Path f = Files.createDirectories(game.gameDir.resolve("world/datapacks/t/data/hexworkshop/hextech")).resolve("hex_tf_t.json");
        Files.writeString(f, "{\"event\":\"" + event + "\"}");
        game.server().reloadResources();
        ModCapabilities.get(game.player()).getHexes().clear();
        ModCapabilities.get(game.player()).applyHex("hex_tf_t");
    }

    static LivingEntity spawn(EntityType<? extends LivingEntity> type) {
        LivingEntity e = type.m_20615_(game.player().m_9236_());
        game.player().m_9236_().m_7967_(e);
        return e;
    }

    static float hurt(LivingEntity victim, DamageSource src, float amount) {
        float before = victim.m_21223_();
        victim.invulnerableTime = 0;
        victim.m_6469_(src, amount);
        return before - victim.m_21223_();
    }

    static float hit(EntityType<? extends LivingEntity> type, float amount) {
        ServerPlayer p = game.player();
        return hurt(spawn(type), p.m_269291_().m_269075_(p), amount);
    }

    @Test
    void bossDamageKillHealAndBuff() throws Exception {
        ServerPlayer p = game.player();
        hex("tf_naga_damage:0.3,tf_boss_damage:0.2,tf_boss_kill_heal:4,tf_boss_kill_buff:0.5");
        assertEquals(15f, hit(TwilightForestMod.NAGA.get(), 10f), 1e-4);
        assertEquals(12f, hit(TwilightForestMod.UR_GHAST.get(), 10f), 1e-4);
        assertEquals(10f, hit(TwilightForestMod.KOBOLD.get(), 10f), 1e-4);
        p.m_21153_(10f);
        hit(TwilightForestMod.LICH.get(), 1000f);
        assertEquals(14f, p.m_21223_(), 1e-4);
        assertEquals(17f, hit(TwilightForestMod.UR_GHAST.get(), 10f), 1e-4);
    }

    @Test
    void bossResistCappedAtNinety() throws Exception {
        ServerPlayer p = game.player();
        hex("tf_boss_resist:2");
        p.m_21153_(20f);
        assertEquals(1f, hurt(p, p.m_269291_().mobAttack(spawn(TwilightForestMod.HYDRA.get())), 10f), 1e-4);
        assertEquals(10f, hurt(p, p.m_269291_().mobAttack(spawn(TwilightForestMod.KOBOLD.get())), 10f), 1e-4);
    }

    @Test
    void twilightGuardOnceInFiveMinutes() throws Exception {
        ServerPlayer p = game.player();
        hex("class_twilight_guard:1");
        hit(TwilightForestMod.ALPHA_YETI.get(), 1000f);
        assertEquals(4, p.m_21124_(MobEffects.f_19606_).m_19564_());
        p.m_21195_(MobEffects.f_19606_);
        hit(TwilightForestMod.ALPHA_YETI.get(), 1000f);
        assertNull(p.m_21124_(MobEffects.f_19606_));
    }
}
