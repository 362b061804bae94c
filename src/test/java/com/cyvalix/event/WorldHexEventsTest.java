/*
 * Tests for world hexes, whose ids stored in the level's `WorldHexData.active` set are applied to
 * mobs and players. Every test activates hexes by adding ids and calling
 * `WorldHexEvents.refreshLevel`, and checks effects on entities spawned afterwards, on entities
 * already present, and on entities removed and added again. `reset` clears the list, refreshes,
 * removes every non-player and heals the shared player before each test, so hexes and entities
 * never carry over. The helpers spawn at (2, 0, 0), hit as the player, and read experience orb
 * values or entity counts.
 */
package com.cyvalix.event;

import static com.cyvalix.TestGame.game;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.cyvalix.TestGame;
import com.cyvalix.hextech.WorldHexData;
import com.cyvalix.hextech.WorldHexDefinition;
import com.cyvalix.hextech.WorldHexRegistry;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Cat;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Jobs H1-H8: world hexes acting on mobs and players through WorldHexEvents' handlers. */
class WorldHexEventsTest {
    @BeforeAll
    static void start() {
        TestGame.start();
    }

    @BeforeEach
    void reset() {
        // The cleared list must be followed by a refresh so bonuses on entities that stay, such as
        // the player's max health, are removed as well.
        WorldHexData.get(level()).active.clear();
        WorldHexEvents.refreshLevel(level());
        for (Entity e : level().getEntities()) if (!(e instanceof Player)) e.m_146870_();
        p().m_21153_(20);
    }

    static ServerPlayer p() {
        return game.player();
    }

    static ServerLevel level() {
        return p().m_284548_();
    }

    /** Turns a world hex on as the confirm packet does: added to the level's list, then the level is refreshed. */
    static void activate(String... ids) {
        WorldHexData.get(level()).active.addAll(List.of(ids));
        WorldHexEvents.refreshLevel(level());
    }

    static <T extends Entity> T spawn(EntityType<T> type) {
        // Each spawn lands at (2, 0, 0), near the player, so hits and range checks are close by.
        return type.spawn(level(), 2, 0, 0);
    }

    static void hit(LivingEntity target, float amount) {
        // Zeroing invulnerability first lets repeated hits in one test each land.
        target.invulnerableTime = 0;
        target.m_6469_(p().m_269291_().m_269075_(p()), amount);
    }

    static List<Integer> orbs() {
        return level().getEntities().stream().filter(e -> e instanceof ExperienceOrb).map(e -> ((ExperienceOrb) e).m_20801_()).toList();
    }

    static long count(Class<?> type) {
        return level().getEntities().stream().filter(type::isInstance).count();
    }

    @Test
    void mobAttributeCardsApplyToNewAndPresentMobsByCategory() {
        Monster present = spawn(EntityType.ZOMBIE);
        activate("whx_shadow_power", "whx_herd_watchful", "whx_wild_spirit");
        // The bonus reaches both a zombie that was present before activation and a new one (20 →
        // 26), a new cat reaches 16, and a bee's attack rises by 3 over its base. The player's max
        // health stays 20.
        assertEquals(26, present.m_21233_(), 1e-6);
        assertEquals(26, spawn(EntityType.ZOMBIE).m_21233_(), 1e-6);
        assertEquals(16, spawn(EntityType.CAT).m_21233_(), 1e-6);
        var beeAttack = spawn(EntityType.BEE).m_21051_(Attributes.f_22281_);
        assertEquals(beeAttack.getBaseValue() + 3, beeAttack.m_22135_(), 1e-6);
        assertEquals(20, p().m_21233_(), 1e-6);
        WorldHexData.get(level()).active.clear();
        WorldHexEvents.refreshLevel(level());
        assertEquals(20, present.m_21233_(), 1e-6);
        activate("whx_shadow_power");
        // The zombie is out of the level while the hexes are cleared, so it misses that refresh.
        // On joining again it must lose the bonus and go back to 20.
        level().removeEntity(present);
        WorldHexData.get(level()).active.clear();
        WorldHexEvents.refreshLevel(level());
        level().m_7967_(present);
        assertEquals(20, present.m_21233_(), 1e-6);
    }

    @Test
    void mobsKeepTheirShareOfHealthAsTheMaxHealthBonusComesAndGoes() {
        activate("whx_shadow_power");
        Monster z = spawn(EntityType.ZOMBIE);
        assertEquals(26, z.m_21223_(), 1e-4);
        z.m_21153_(13);
        level().removeEntity(z);
        level().m_7967_(z);
        // Removing and re-adding the zombie while the bonus is still active keeps its 13 health;
        // it is not raised again.
        assertEquals(13, z.m_21223_(), 1e-4);
        WorldHexData.get(level()).active.clear();
        WorldHexEvents.refreshLevel(level());
        // Turning the bonus off keeps the share of health: 13 of 26 is half, so it becomes 10 of
        // 20.
        assertEquals(10, z.m_21223_(), 1e-4);
    }

    @Test
    void killXpIsScaledThenGetsTheFlatBonus() {
        activate("whx_xp_friend", "whx_eternal_flame");
        hit(spawn(EntityType.ZOMBIE), 100);
        // A zombie killed with both hexes active leaves a single orb worth 8.
        assertEquals(List.of(8), orbs());
    }

    @Test
    void friendlyMobsHitRecentlyDropNothing() {
        activate("whx_pacifist_oath");
        hit(spawn(EntityType.CAT), 100);
        hit(spawn(EntityType.ZOMBIE), 100);
        // The cat hit by the player drops nothing, while the zombie still drops its one item.
        assertEquals(1, count(ItemEntity.class));
        spawn(EntityType.CAT).m_6469_(p().m_269291_().generic(), 100);
        // A cat killed by generic damage, not by the player, drops normally, raising the count to
        // 2.
        assertEquals(2, count(ItemEntity.class));
    }

    @Test
    void hurtCardsScalePlayerDamageHealHostilesAndEnrageFriendlies() {
        activate("whx_eternal_flame", "whx_predator_swift", "whx_wrath_of_fields");
        Monster z = spawn(EntityType.ZOMBIE);
        z.m_21153_(10);
        p().m_6469_(p().m_269291_().mobAttack(z), 10);
        // A 10-point zombie attack leaves the player at 8.5, the zombie heals from 10 to 11.15,
        // and a cat hit for 1 gets two effects at amplifier 2.
        assertEquals(8.5f, p().m_21223_(), 1e-4);
        assertEquals(11.15f, z.m_21223_(), 1e-4);
        Cat cat = spawn(EntityType.CAT);
        hit(cat, 1);
        assertEquals(2, cat.m_21124_(MobEffects.f_19600_).m_19564_());
        assertEquals(2, cat.m_21124_(MobEffects.f_19596_).m_19564_());
    }

    @Test
    void hostileDebuffHitsPlayersWithCappedChance() {
        activate("whx_demon_contract");
        Monster z = spawn(EntityType.ZOMBIE);
        // The debuff is random, so the player is healed and hit for 1 point up to 80 times until
        // the effect appears.
        for (int i = 0; i < 80 && p().m_21124_(MobEffects.f_19613_) == null; i++) {
            p().m_21153_(20);
            p().invulnerableTime = 0;
            p().m_6469_(p().m_269291_().mobAttack(z), 1);
        }
        MobEffectInstance weak = p().m_21124_(MobEffects.f_19613_);
        assertEquals(1, weak.m_19564_());
        assertEquals(2, p().m_21124_(MobEffects.f_19597_).m_19564_());
        // One effect lands at amplifier 1 for 140 ticks and the other at amplifier 2. Both are
        // removed at the end, since the player is shared and `reset` does not clear effects.
        assertEquals(140, weak.m_19557_());
        p().m_21195_(MobEffects.f_19613_);
        p().m_21195_(MobEffects.f_19597_);
    }

    @Test
    void playerDeathXpIsMultiplied() {
        activate("whx_death_harvest");
        // The player's `f_36078_` is set to 2 before death; with `whx_death_harvest` the death
        // leaves a single orb worth 42.
        p().f_36078_ = 2;
        p().m_6469_(p().m_269291_().m_287172_(), 1000);
        game.tick(1);
        assertEquals(List.of(42), orbs());
    }

    @Test
    void hostilesRiseOnceAgain() {
        // A gold hostile definition with token `hostile_resurrect:1` is registered under its own
        // id, because the test needs it.
        WorldHexRegistry.put("whx_probe_resurrect", new WorldHexDefinition("whx_probe_resurrect", "hostile", "gold", "hostile_resurrect:1"));
        activate("whx_probe_resurrect");
        Monster z = spawn(EntityType.ZOMBIE);
        z.m_7678_(5, 0, 3, 0, 0);
        hit(z, 100);
        List<Entity> risen = level().getEntities().stream().filter(e -> e instanceof Monster m && m.m_6084_()).toList();
        assertEquals(1, risen.size());
        Mob again = (Mob) risen.get(0);
        // After the lethal hit exactly one living monster remains, at the original x = 5 and with
        // persistence required.
        assertEquals(5, again.m_20185_(), 1e-6);
        assertTrue(again.isPersistenceRequired());
        hit(again, 100);
        // Killing the risen zombie again leaves no living monster, so a mob rises only once.
        assertEquals(0, level().getEntities().stream().filter(e -> e instanceof Monster m && m.m_6084_()).count());
    }

    @Test
    void tamedMobsRegenerate() {
        activate("whx_angel_grace");
        Cat tame = spawn(EntityType.CAT);
        tame.tame(p());
        Cat wild = spawn(EntityType.CAT);
        tame.m_21153_(4);
        wild.m_21153_(4);
        game.tick(16);
        // In 16 ticks the tame cat heals from 4 to 6, while the wild cat stays at 4.
        assertEquals(6, tame.m_21223_(), 1e-4);
        assertEquals(4, wild.m_21223_(), 1e-4);
    }

    @Test
    void playerMaxHealthCardsHoldThroughRespawn() {
        activate("whx_life_echo");
        assertEquals(28, p().m_21233_(), 1e-6);
        p().m_6469_(p().m_269291_().m_287172_(), 1000);
        game.tick(1);
        // After death and respawn the max health is still 28.
        assertEquals(28, p().m_21233_(), 1e-6);
        WorldHexData.get(level()).active.add("whx_ancient_weakness");
        WorldHexEvents.refreshLevel(level());
        // Adding `whx_ancient_weakness` on top of the active list lowers the max health from 28 to
        // 23.8.
        assertEquals(23.8f, p().m_21233_(), 1e-4);
    }
}
