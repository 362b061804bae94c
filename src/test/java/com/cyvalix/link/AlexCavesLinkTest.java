/*
 * Checks how Alex's Caves hexes change damage dealt, damage taken, kill rewards and per-tick biome
 * effects once the game reports the mod as loaded. Each test first installs a single hex through
 * hex, which writes it as a datapack, reloads and leaves it as the player's only hex, so tokens
 * from an earlier call never stack. Damage dealt is measured by LinkTests.hit on a freshly spawned
 * mob, and damage taken by LinkTests.hurt, both as health lost.
 */
package com.cyvalix.link;

import static com.cyvalix.TestGame.game;
import static com.cyvalix.link.LinkTests.hit;
import static com.cyvalix.link.LinkTests.hurt;
import static com.cyvalix.link.LinkTests.spawn;
import static com.github.alexmodguy.alexscaves.AlexsCaves.BRAINIAC;
import static com.github.alexmodguy.alexscaves.AlexsCaves.DEEP_ONE;
import static com.github.alexmodguy.alexscaves.AlexsCaves.NUCLEEPER;
import static com.github.alexmodguy.alexscaves.AlexsCaves.SUBTERRANODON;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;


import com.cyvalix.TestGame;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.EntityType;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Job N3: Alex's Caves' mobs, damage and biomes, with alexscaves reported loaded. */
class AlexCavesLinkTest {
    @BeforeAll
    static void start() {
        TestGame.start("alexscaves");
    }

    /**
     * The id is fixed, so every call overwrites the same datapack file and replaces the previous
     * hex.
     */
    static void hex(String event) throws Exception {
        LinkTests.hex("hex_ac_t", event);
    }

    @Test
    void damageByGroupCappedAtSixTimes() throws Exception {
        // The expected values work out as follows: 15 is +50%, 20 is +100%, and for the deep mob 2
        // × 6 = 12 where 2 × (1 + 9) would be 20, so the total stops at six times.
        hex("ac_prehistoric_damage:0.3,ac_tremorzilla_damage:0.2,ac_radiation_damage:0.5,ac_brainiac_damage:0.5,ac_deep_damage:9");
        assertEquals(15f, hit(SUBTERRANODON.get(), 10f), 1e-4);
        assertEquals(15f, hit(NUCLEEPER.get(), 10f), 1e-4);
        assertEquals(20f, hit(BRAINIAC.get(), 10f), 1e-4);
        assertEquals(12f, hit(DEEP_ONE.get(), 2f), 1e-4);
        assertEquals(10f, hit(EntityType.ZOMBIE, 10f), 1e-4);
    }

    @Test
    void resistByDamageIdAndDeepAttacker() throws Exception {
        ServerPlayer p = game.player();
        hex("ac_radiation_resist:0.5,ac_deep_resist:0.25,ac_toxic_resist:2");
        // These sources are built only from an id and a name, with no attacker, so any reduction
        // seen comes from the damage id.
        DamageSource radiation = new DamageSource(new DamageType(new ResourceLocation("alexscaves", "radiation"), "radiation"));
        DamageSource acid = new DamageSource(new DamageType(new ResourceLocation("alexscaves", "acid"), "acid"));
        p.m_21153_(20f);
        // 8 → 4 is the 0.5 radiation resist; acid loses only 1 of 10, so the toxic token of 2 is
        // held to 90% off.
        assertEquals(4f, hurt(p, radiation, 8f), 1e-4);
        assertEquals(1f, hurt(p, acid, 10f), 1e-4);
        // The deep attacker cuts 8 to 6 (25% off), while the same kind of attack from a zombie is
        // unchanged.
        assertEquals(6f, hurt(p, p.m_269291_().mobAttack(spawn(DEEP_ONE.get())), 8f), 1e-4);
        assertEquals(8f, hurt(p, p.m_269291_().mobAttack(spawn(EntityType.ZOMBIE)), 8f), 1e-4);
    }

    @Test
    void prehistoricKillHeals() throws Exception {
        ServerPlayer p = game.player();
        hex("ac_prehistoric_kill_heal:3");
        p.m_21153_(10f);
        // Killing the Nucleeper leaves the value at 10, while the Subterranodon kill adds the
        // token's 3.
        hit(NUCLEEPER.get(), 100f);
        assertEquals(10f, p.m_21223_(), 1e-4);
        hit(SUBTERRANODON.get(), 100f);
        assertEquals(13f, p.m_21223_(), 1e-4);
    }

    @Test
    void biomesGiveBreathAndCandyHeal() throws Exception {
        ServerPlayer p = game.player();
        hex("ac_deep_breath:1,ac_candy_heal:2");
        p.setInWater(true, true);
        game.tick(10);
        // In water outside the chasm biome the value drops below 300; inside it, 10 more ticks
        // bring it back to exactly 300.
        assertTrue(p.m_20146_() < 300, "drowning outside the chasm");
        p.m_9236_().setBiome(new ResourceLocation("alexscaves", "abyssal_chasm"));
        game.tick(10);
        assertEquals(300, p.m_20146_());
        p.setInWater(false, false);
        p.m_9236_().setBiome(new ResourceLocation("alexscaves", "candy_cavity"));
        p.m_21153_(10f);
        // Over 200 ticks in the candy biome the value goes from 10 to 12, which is the token's 2.
        game.tick(200);
        assertEquals(12f, p.m_21223_(), 1e-4);
        // Restores the biome, because the player's level is shared by later tests in this class.
        p.m_9236_().setBiome(new ResourceLocation("minecraft", "plains"));
    }
}
