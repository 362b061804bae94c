/*
 * Checks Alex's Mobs hexes: damage bonuses that add up by mob group, a resist that applies only to
 * that mod's attackers, and kill rewards. Each hex call replaces the player's only hex, so every
 * assertion sees only the tokens written last.
 */
package com.cyvalix.link;

import static com.cyvalix.TestGame.game;
import static com.cyvalix.link.LinkTests.hit;
import static com.cyvalix.link.LinkTests.hurt;
import static com.cyvalix.link.LinkTests.spawn;
import static com.github.alexthe666.alexsmobs.AlexsMobs.ELEPHANT;
import static com.github.alexthe666.alexsmobs.AlexsMobs.GORILLA;
import static com.github.alexthe666.alexsmobs.AlexsMobs.RATTLESNAKE;
import static com.github.alexthe666.alexsmobs.AlexsMobs.VOID_WORM;
import static org.junit.jupiter.api.Assertions.assertEquals;


import com.cyvalix.TestGame;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Job N5: Alex's Mobs' mobs, with alexsmobs reported loaded. */
class AlexMobsLinkTest {
    @BeforeAll
    static void start() {
        TestGame.start("alexsmobs");
    }

    static void hex(String event) throws Exception {
        LinkTests.hex("hex_am_t", event);
    }

    @Test
    void damageByGroupAndBoss() throws Exception {
        hex("am_mob_damage:0.1,am_beast_damage:0.2,am_titan_damage:0.3,am_boss_damage:0.4");
        // The bonuses add up: gorilla 0.1 + 0.2 = +30%, elephant 0.1 + 0.3 = +40%, rattlesnake
        // only the 0.1 (5 → 5.5), and void worm 0.1 + 0.4 = +50%.
        assertEquals(13f, hit(GORILLA.get(), 10f), 1e-4);
        assertEquals(14f, hit(ELEPHANT.get(), 10f), 1e-4); // titan, not beast
        assertEquals(5.5f, hit(RATTLESNAKE.get(), 5f), 1e-4);
        assertEquals(15f, hit(VOID_WORM.get(), 10f), 1e-4); // 160 HP counts as a boss
        assertEquals(10f, hit(EntityType.ZOMBIE, 10f), 1e-4);
        hex("am_mob_damage:9");
        // With 9, 10 × (1 + 9) would be 100, but the expected 60 stops the total at six times.
        assertEquals(60f, hit(VOID_WORM.get(), 10f), 1e-4);
    }

    @Test
    void resistOnlyAgainstAlexsMobs() throws Exception {
        ServerPlayer p = game.player();
        hex("am_mob_resist:0.25,am_totem:0.25");
        p.m_21153_(20f);
        // The two 0.25 tokens together halve 8 to 4; the zombie's attack is untouched.
        assertEquals(4f, hurt(p, p.m_269291_().mobAttack(spawn(GORILLA.get())), 8f), 1e-4);
        assertEquals(8f, hurt(p, p.m_269291_().mobAttack(spawn(EntityType.ZOMBIE)), 8f), 1e-4);
        hex("am_mob_resist:3");
        // A resist of 3 still leaves 1 of 10, so the reduction stops at 90%.
        assertEquals(1f, hurt(p, p.m_269291_().mobAttack(spawn(GORILLA.get())), 10f), 1e-4);
    }

    @Test
    void killHealsAndGivesStrengthAndSpeed() throws Exception {
        ServerPlayer p = game.player();
        hex("am_kill_heal:2,am_predator:1,am_kill_buff:9,am_kill_speed:2");
        p.m_21153_(10f);
        hit(EntityType.ZOMBIE, 100f);
        assertEquals(10f, p.m_21223_(), 1e-4);
        hit(RATTLESNAKE.get(), 100f);
        // Only the rattlesnake kill adds health, 10 + 2 + 1, matching the heal and predator tokens
        // together; the expected effect amplifiers are 5 and 1.
        assertEquals(13f, p.m_21223_(), 1e-4);
        assertEquals(5, p.m_21124_(MobEffects.f_19600_).m_19564_());
        assertEquals(1, p.m_21124_(MobEffects.f_19596_).m_19564_());
    }
}
