/*
 * Checks the class_* keys of probe hexes against real game events in a started game, with extra
 * items and monster types registered under other mods' namespaces. start runs once: it starts the
 * game and registers those items and types. reset clears player data, non-player entities and the
 * inventory before each test. Each test then calls classes to grant a hex carrying its keys and
 * acts through spawn, hit, hurt, give and eat. Most assertions read the damage a fresh zombie
 * takes from afterHit, or the player's m_21223_ value after a hit.
 */
package com.cyvalix.event;

import static com.cyvalix.TestGame.game;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.cyvalix.TestGame;
import com.cyvalix.capability.ModCapabilities;
import com.cyvalix.capability.PlayerData;
import com.cyvalix.config.HexConfig;
import com.cyvalix.hextech.HextechDefinition;
import com.cyvalix.hextech.HextechRarity;
import com.cyvalix.hextech.HextechRegistry;
import com.github.alexthe666.iceandfire.entity.IafEntityRegistry;
import com.tacz.guns.entity.EntityKineticBullet;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.SwordItem;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Jobs I1-I5: ClassMechanics' class_* keys on the events of the started game, with the other mods' content present. */
class ClassMechanicsTest {
    /**
     * These fields are set once in start and shared by every test, so tests can hold, carry and
     * kill content filed under those mods' ids.
     */
    static Item blade;
    static Item artifact;
    static Item relic;
    static EntityType<Monster> ignis;
    static EntityType<Monster> grizzly;

    @BeforeAll
    static void start() {
        // The "iceandfire" argument goes with the fire dragon type that the dragon test takes from
        // IafEntityRegistry.
        TestGame.start("iceandfire");
        blade = item("slashblade", "slashblade", new SwordItem(new Item.Properties()));
        artifact = item("artifacts", "cross_necklace", new Item(new Item.Properties().m_41487_(1)));
        relic = item("relics", "holy_locket", new Item(new Item.Properties().m_41487_(1)));
        ignis = mobType("cataclysm", "ignis");
        grizzly = mobType("alexsmobs", "grizzly_bear");
    }

    /**
     * Registers the given instance under ns:path and returns that same object, so the field holds
     * the registered item.
     */
    static Item item(String ns, String path, Item item) {
        ForgeRegistries.ITEMS.register(new ResourceLocation(ns, path), item);
        return item;
    }

    /**
     * Builds a type whose instances are plain Monster objects in the MONSTER category, registers
     * it under ns:path and returns it.
     */
    static EntityType<Monster> mobType(String ns, String path) {
        ResourceLocation id = new ResourceLocation(ns, path);
        EntityType<Monster> type = new EntityType<>(id, Monster::new, MobCategory.MONSTER, 1, 1, 20, MobType.UNDEFINED);
        ForgeRegistries.ENTITY_TYPES.register(id, type);
        return type;
    }

    /**
     * Hex data goes first so no class counter carries over between tests. Stray mobs are discarded
     * so they can't be hit or counted, and empty slots keep artifact and relic counts at zero.
     * m_21153_(20) gives the player a known starting value for hurt assertions.
     */
    @BeforeEach
    void reset() {
        data().clearAll();
        for (Entity e : level().getEntities()) if (!(e instanceof Player)) e.m_146870_();
        for (int i = 0; i < p().m_150109_().m_6643_(); i++) p().m_150109_().setItem(i, ItemStack.f_41583_);
        p().m_21153_(20);
    }

    static ServerPlayer p() {
        return game.player();
    }

    static PlayerData data() {
        return ModCapabilities.get(p());
    }

    static ServerLevel level() {
        return p().m_284548_();
    }

    static void classes(String event) {
        // The id is built from the event text with ':' and ',' turned into '_', so
        // "class_relic_guard:1" gives "hex_class_probe_class_relic_guard_1". Calling again with
        // the same text re-puts the same id and re-applies it, which the tests do after a death.
        String id = "hex_class_probe_" + event.replace(':', '_').replace(',', '_');
        HextechRegistry.put(id, new HextechDefinition(id, HextechRarity.GOLD, 1, List.of(), event));
        data().applyHex(id);
    }

    static <T extends Entity> T spawn(EntityType<T> type) {
        return type.spawn(level(), 2, 0, 0);
    }

    static void hit(LivingEntity target, float amount) {
        // The source comes from the player's m_269291_ with the player as attacker, so class keys
        // tied to player attacks see the hit.
        hit(target, p().m_269291_().m_269075_(p()), amount);
    }

    static void hit(LivingEntity target, DamageSource source, float amount) {
        // Clearing invulnerableTime lets several hits land in the same tick instead of being
        // swallowed by the hurt cooldown.
        target.invulnerableTime = 0;
        target.m_6469_(source, amount);
    }

    static void hurt(DamageSource source, float amount) {
        p().invulnerableTime = 0;
        p().m_6469_(source, amount);
    }

    static void give(Item item, int stacks) {
        // Each pass adds one separate single-item stack, so give(artifact, 3) puts three stacks in
        // the inventory.
        for (int i = 0; i < stacks; i++) p().m_36356_(new ItemStack(item));
    }

    /**
     * A fresh zombie is expected to start at 20, so the result is the damage that one hit dealt
     * after class bonuses: a doubled 3 returns 6.
     */
    static float afterHit(float amount) {
        Monster z = spawn(EntityType.ZOMBIE);
        hit(z, amount);
        return 20 - z.m_21223_();
    }

    @Test
    void bladeFinisherDoublesOneHitAfterFiveBladeKillsWithinItsWindow() {
        classes("class_blade_finisher:1");
        p().m_21008_(InteractionHand.MAIN_HAND, new ItemStack(blade));
        for (int i = 0; i < 5; i++) hit(spawn(EntityType.ZOMBIE), 100);
        // After five kills with the blade in hand, the first hit doubles from 3 to 6 and the next
        // one is back to 3.
        assertEquals(6, afterHit(3), 1e-4);
        assertEquals(3, afterHit(3), 1e-4);
        for (int i = 0; i < 5; i++) hit(spawn(EntityType.ZOMBIE), 100);
        // Waiting 401 ticks after five new kills lets the window lapse, so the hit stays at 3.
        game.tick(401);
        assertEquals(3, afterHit(3), 1e-4);
    }

    @Test
    void huntMarkGunFocusAndArtifactsAddDamage() {
        classes("class_hunt_mark:1,class_gun_focus:1,class_artifact_might:1");
        for (int i = 0; i < 5; i++) hit(spawn(ignis), 100);
        // The first hit after five ignis kills deals 4 instead of 2.
        assertEquals(4, afterHit(2), 1e-4);
        DamageSource shot = new DamageSource(DamageType.ARROW, new EntityKineticBullet(level(), p()), p());
        Monster a = spawn(EntityType.ZOMBIE);
        Monster b = spawn(EntityType.ZOMBIE);
        for (int i = 0; i < 4; i++) hit(a, shot, 1);
        // Hitting b between a's fourth and fifth bullet leaves a at 15 after five hits of 1, with
        // no bonus; the next four bullets then take 5 from a.
        hit(b, shot, 1);
        hit(a, shot, 1);
        assertEquals(15, a.m_21223_(), 1e-4);
        for (int i = 0; i < 4; i++) hit(a, shot, 1);
        assertEquals(10, a.m_21223_(), 1e-4);
        give(artifact, 2);
        // Two artifacts add nothing to a 2-damage hit, while a third raises it to 3.
        assertEquals(2, afterHit(2), 1e-4);
        give(artifact, 1);
        assertEquals(3, afterHit(2), 1e-4);
    }

    @Test
    void dragonWardAfterADragonKillNegatesDragonHitsForSixHundredTicksEvenAcrossARespawn() {
        classes("class_dragon_slayer:1");
        LivingEntity dragon = spawn(IafEntityRegistry.FIRE_DRAGON.get());
        hurt(p().m_269291_().mobAttack(dragon), 4);
        // Before any dragon kill, a dragon's 4-damage hit lands in full.
        assertEquals(16, p().m_21223_(), 1e-4);
        hit(spawn(IafEntityRegistry.FIRE_DRAGON.get()), 1000);
        // Killing a dragon gives a f_19596_ effect lasting 600 ticks. After that, dragon hits are
        // negated while a zombie's 4 still lands.
        assertEquals(600, p().m_21124_(MobEffects.f_19596_).m_19557_());
        hurt(p().m_269291_().mobAttack(dragon), 4);
        assertEquals(16, p().m_21223_(), 1e-4);
        hurt(p().m_269291_().mobAttack(spawn(EntityType.ZOMBIE)), 4);
        assertEquals(12, p().m_21223_(), 1e-4);
        p().f_19797_ = 1000;
        hit(spawn(IafEntityRegistry.FIRE_DRAGON.get()), 1000);
        // The player dies with the ward active, and 601 ticks pass before the class is granted
        // again. The dragon's 4-damage hit then lands and leaves 16.
        hurt(p().m_269291_().generic(), 100);
        game.tick(601);
        classes("class_dragon_slayer:1");
        hurt(p().m_269291_().mobAttack(dragon), 4);
        assertEquals(16, p().m_21223_(), 1e-4);
    }

    @Test
    void relicGuardSavesFromOneLethalHitPerCooldown() {
        classes("class_relic_guard:1");
        hurt(p().m_269291_().generic(), 30);
        // Without a relic carried, the class does not prevent the lethal 30.
        assertTrue(p().isDeadOrDying());
        game.tick(1);
        classes("class_relic_guard:1");
        give(relic, 1);
        hurt(p().m_269291_().generic(), 30);
        // With one relic carried, the lethal hit leaves exactly 1. A second lethal hit right after
        // still kills, as the cooldown is running.
        assertEquals(1, p().m_21223_(), 1e-4);
        hurt(p().m_269291_().generic(), 30);
        assertTrue(p().isDeadOrDying());
        // This step lets the death resolve so the next test starts with a living player.
        game.tick(1);
    }

    @Test
    void trimsAndArtifactsReduceDamageAndFourTrimsStopAnExplosion() {
        classes("class_trim_guard:1,class_artifact_might:1");
        Item[] armor = {Items.IRON_BOOTS, Items.IRON_LEGGINGS, Items.IRON_CHESTPLATE, Items.IRON_HELMET};
        for (int i = 0; i < 4; i++) {
            ItemStack piece = new ItemStack(armor[i]);
            CompoundTag trim = new CompoundTag();
            trim.m_128359_("material", "minecraft:gold");
            trim.m_128359_("pattern", "minecraft:coast");
            piece.m_41784_().m_128365_("Trim", trim);
            // Each of armor slots 0 to 3 gets an iron piece with a gold coast trim written into
            // its "Trim" tag.
            p().m_150109_().f_35975_.set(i, piece);
        }
        give(artifact, 2);
        hurt(p().m_269291_().m_269036_(null, null), 10);
        // The first 10-damage m_269036_ hit takes nothing. The second leaves 10.6, so 9.4 gets
        // through the trims, armor and two artifacts.
        assertEquals(20, p().m_21223_(), 1e-4);
        hurt(p().m_269291_().m_269036_(null, null), 10);
        assertEquals(10.6f, p().m_21223_(), 1e-4);
    }

    @Test
    void beeStingsHealInstead() {
        classes("class_bee_convert:1");
        p().m_21153_(10);
        hurt(p().m_269291_().mobAttack(spawn(EntityType.BEE)), 5);
        // A 5-damage bee sting on a player at 10 leaves 11, a heal of 1 instead.
        assertEquals(11, p().m_21223_(), 1e-4);
    }

    @Test
    void soulNovaEveryTenthKillAndBeastCalmOnAlexsMobsKills() {
        classes("class_soul_nova:1,class_beast_calm:1");
        Monster bystander = spawn(EntityType.ZOMBIE);
        // The bystander is moved to -3, 0, 1 so it stays near the kills without being one.
        bystander.m_7678_(-3, 0, 1, 0, 0);
        for (int i = 0; i < 9; i++) hit(spawn(EntityType.ZOMBIE), 100);
        // Nine kills leave the bystander untouched and give no f_19609_ effect.
        assertEquals(20, bystander.m_21223_(), 1e-4);
        assertNull(p().m_21124_(MobEffects.f_19609_));
        hit(spawn(grizzly), 100);
        // The tenth kill, a grizzly, takes 5 from the bystander and gives f_19609_ for 160 ticks.
        assertEquals(15, bystander.m_21223_(), 1e-4);
        assertEquals(160, p().m_21124_(MobEffects.f_19609_).m_19557_());
    }

    static void eat() {
        // Food level 0 lets the bread be eaten; use starts eating and 32 ticks let it finish.
        p().m_36324_().setFoodLevel(0);
        p().m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.BREAD));
        game.use();
        game.tick(32);
    }

    @Test
    void eatingStacksSatietyUpToTen() {
        classes("class_satiety_stack:1");
        eat();
        assertEquals(2.5f, afterHit(2), 1e-4);
        for (int i = 0; i < 11; i++) eat();
        // One meal turns 2 into 2.5, and twelve meals give 7. Both fit 2 × (1 + 0.25 × stacks)
        // with stacks stopping at ten.
        assertEquals(7, afterHit(2), 1e-4);
    }

    @Test
    void deathAndALostClassClearTheCounters() {
        // Keeping death hexes lets the class survive the death, so any bonus that stays would come
        // from its counter.
        HexConfig.KEEP_DEATH_HEXES.set(true);
        classes("class_satiety_stack:1");
        eat();
        hurt(p().m_269291_().generic(), 100);
        game.tick(1);
        HexConfig.KEEP_DEATH_HEXES.set(false);
        // After the respawn the hit is back to 2: the satiety count was cleared even though the
        // class was kept.
        assertEquals(2, afterHit(2), 1e-4);
        eat();
        List<PlayerData.HexEntry> kept = List.copyOf(data().getHexes());
        // The hexes are removed for 100 ticks and then put back, and the hit stays at 2: losing
        // the class cleared the counter.
        data().getHexes().clear();
        game.tick(100);
        data().getHexes().addAll(kept);
        assertEquals(2, afterHit(2), 1e-4);
    }
}
