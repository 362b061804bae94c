/*
 * Integration tests that run the mod's vanilla-mechanics handlers inside one started test game,
 * each test giving the shared player a hex made from token strings and checking numbers against
 * vanilla results. `fresh` resets the shared player, level and `PLACED` blocks, so every test must
 * call it first. Small helpers spawn entities, place blocks, count inventory items and read
 * effects or speed. Several tests run a token case and an empty-token case in a loop, so the same
 * assertion checks both the boosted value and the vanilla baseline.
 */
package com.cyvalix.event;

import static com.cyvalix.TestGame.game;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import com.cyvalix.Cyvalix;
import com.cyvalix.TestGame;
import com.cyvalix.capability.ModCapabilities;
import com.cyvalix.capability.PlayerData;
import com.cyvalix.hextech.HextechDefinition;
import com.cyvalix.hextech.HextechRarity;
import com.cyvalix.hextech.HextechRegistry;
import com.cyvalix.util.TickProfiler;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Bee;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.entity.vehicle.AbstractMinecart;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.inventory.GrindstoneMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionUtils;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BrewingStandBlockEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.AnvilUpdateEvent;
import net.minecraftforge.event.GrindstoneEvent;
import net.minecraftforge.event.enchanting.EnchantmentLevelSetEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.fml.util.ObfuscationReflectionHelper;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Jobs J1, J3-J33 and O1: the vanilla-mechanics event classes on the events the started game fires. */
class VanillaEventsTest {
    /**
     * Positions set by `place`, kept across tests so the next `fresh` can remove those blocks;
     * without this, stone or lava from one test would stay in the shared level.
     */
    private static final List<BlockPos> PLACED = new ArrayList<>();

    /**
     * The game is started once for the class, and every test reuses its server, level and player.
     */
    @BeforeAll
    static void start() {
        TestGame.start();
    }

    /** The player alone at the origin, looking along +z, healthy, with empty hands and one hex holding these tokens. */
    private static ServerPlayer fresh(String tokens) {
        // Resets the shared player in place rather than making a new one, so any state not undone
        // here leaks from one test into the next.
        ServerPlayer p = game.player();
        PlayerData d = ModCapabilities.get(p);
        d.clearAll();
        // Identical token strings hash to the same id, so repeated calls reuse one registry key.
        // An empty string applies no hex and gives the vanilla baseline.
        if (!tokens.isEmpty()) {
            String id = "test_" + Integer.toHexString(tokens.hashCode());
            HextechRegistry.put(id, new HextechDefinition(id, HextechRarity.SILVER, 10, List.of(), tokens));
            d.applyHex(id);
        }
        // Every non-player entity gets `m_146870_`, and then the blocks placed by the last test
        // are removed, so entity counts such as `all(AbstractArrow.class)` see only what this test
        // adds.
        for (Entity e : level().getEntities()) if (!(e instanceof Player)) e.m_146870_();
        for (BlockPos b : PLACED) level().removeBlock(b, false);
        PLACED.clear();
        p.stopUsingItem();
        p.stopRiding();
        p.stopFallFlying();
        p.setSprinting(false);
        p.setInWater(false, false);
        // Each inventory slot is overwritten with `ItemStack.f_41583_`, so `count` starts from
        // zero for every item.
        for (int i = 0; i < p.m_150109_().m_6643_(); i++) p.m_150109_().setItem(i, ItemStack.f_41583_);
        // Iterates over a copy, because removing effects while walking the live collection would
        // change it during the loop.
        for (MobEffectInstance e : List.copyOf(p.m_21220_())) p.m_21195_(e.m_19544_());
        p.m_36335_().m_41527_(Items.f_42584_);
        p.m_21153_(20);
        p.clearFire();
        // Places the player at the origin with zero rotation and zero motion; the spawn positions
        // and distances used in the tests (for example a zombie at z = 2) depend on this.
        p.m_7678_(0, 0, 0, 0, 0);
        p.m_20256_(Vec3.ZERO);
        // Zeroing invulnerability lets the first hit of a test land, even right after a previous
        // test damaged the player.
        p.invulnerableTime = 0;
        return p;
    }

    private static ServerLevel level() {
        return game.player().m_284548_();
    }

    private static ItemStack hold(Item item, int count) {
        ItemStack stack = new ItemStack(item, count);
        game.player().m_21008_(InteractionHand.MAIN_HAND, stack);
        return stack;
    }

    private static <T extends Entity> T spawn(EntityType<T> type, double x, double y, double z) {
        T e = type.m_20615_(level());
        e.m_7678_(x, y, z, 0, 0);
        level().m_7967_(e);
        return e;
    }

    private static void place(Block block, BlockPos pos) {
        level().setBlockAndUpdate(pos, block.defaultBlockState());
        PLACED.add(pos);
    }

    private static <T extends Entity> List<T> all(Class<T> type) {
        // Searches a 100-block cube centred on the origin, which holds every position used in
        // these tests.
        return level().m_45976_(type, new AABB(-50, -50, -50, 50, 50, 50));
    }

    private static int count(Item item) {
        int n = 0;
        for (int i = 0; i < game.player().m_150109_().m_6643_(); i++) {
            ItemStack s = game.player().m_150109_().m_8020_(i);
            // Adds up the stack sizes of every matching slot, so split stacks still count as one
            // total.
            if (s.m_150930_(item)) n += s.m_41613_();
        }
        return n;
    }

    private static boolean has(LivingEntity e, MobEffect effect, int ticks, int amp) {
        MobEffectInstance i = e.m_21124_(effect);
        // Matches only when both duration and amplifier are exactly equal, so a refreshed or
        // stronger effect fails the check.
        return i != null && i.m_19557_() == ticks && i.m_19564_() == amp;
    }

    private static double speed(LivingEntity e) {
        return e.m_21051_(Attributes.f_22279_).m_22135_();
    }

    /**
     * Compares each component to within 1e-9, so the expected push vectors must be exact to that
     * precision.
     */
    private static void assertVec(double x, double y, double z, Vec3 v) {
        assertEquals(x, v.f_82479_, 1e-9);
        assertEquals(y, v.f_82480_, 1e-9);
        assertEquals(z, v.f_82481_, 1e-9);
    }

    /** An arrow of the player's flying along +z at speed 3 from (0, 1, 0), as a dispenser or skeleton would add it. */
    private static AbstractArrow arrow(ServerPlayer p) {
        // The arrow is added straight to the level, not fired from a bow, so these tests reach the
        // handlers that react to an arrow joining the level rather than to a bow release.
        AbstractArrow a = EntityType.ARROW.m_20615_(level());
        a.m_5602_(p);
        a.setPos(0, 1, 0);
        // Aims along +z with zero spread at speed 3; with `arrow_speed:0.5` the tests expect a
        // speed of 3 × 1.5 = 4.5.
        a.m_6686_(0, 0, 1, 3.0f, 0.0f);
        level().m_7967_(a);
        return a;
    }

    @Test
    void bowShotSpawnsFannedArrowsAndRefundsAmmo() {
        // Each token is checked below: `multi_shot:2` gives 1 + 2 = 3 arrows, and
        // `arrow_speed:0.5` turns the charged bow's 3 into 4.5. `arrow_pierce:2` sets pierce level
        // 2.
        ServerPlayer p = fresh("multi_shot:2,bow_draw:1,arrow_speed:0.5,arrow_pierce:2,arrow_recover:1,arrow_infinite:1");
        hold(Items.BOW, 1);
        p.m_36356_(new ItemStack(Items.f_42412_, 16));
        game.use();
        game.tick(10);
        // Ten game ticks drain twenty ticks of use, so `bow_draw:1` is expected to double the draw
        // rate.
        assertEquals(72000 - 20, p.getUseItemRemainingTicks());
        p.releaseUsingItem();
        List<AbstractArrow> arrows = all(AbstractArrow.class);
        assertEquals(3, arrows.size());
        for (AbstractArrow a : arrows) {
            assertEquals(4.5, a.m_20184_().m_82553_(), 0.1);
            assertTrue(a.m_36792_());
            assertEquals(2, a.m_36796_());
            assertEquals(AbstractArrow.Pickup.ALLOWED, a.f_36705_);
        }
        // Firing takes one of the 16 items at once, and `arrow_infinite:1` gives it back one tick
        // later.
        assertEquals(15, count(Items.f_42412_));
        game.tick(1);
        assertEquals(16, count(Items.f_42412_));

        p = fresh("");
        hold(Items.BOW, 1);
        // The baseline keeps its ammo in the off hand and fires one arrow, and `m_36792_` is false
        // on it. A tick later the count stays at 15, with nothing refunded.
        p.m_21008_(InteractionHand.OFF_HAND, new ItemStack(Items.f_42412_, 16));
        game.use();
        game.tick(10);
        p.releaseUsingItem();
        assertEquals(1, all(AbstractArrow.class).size());
        assertFalse(all(AbstractArrow.class).get(0).m_36792_());
        game.tick(1);
        assertEquals(15, count(Items.f_42412_));

        p = fresh("arrow_infinite:1");
        hold(Items.CROSSBOW, 1);
        p.m_36356_(new ItemStack(Items.f_42412_, 16));
        // An arrow from outside the bow path still refunds one item, giving 17: the refund is tied
        // to the arrow joining the level, not to a bow shot.
        arrow(p);
        game.tick(1);
        assertEquals(17, count(Items.f_42412_));

        p = fresh("arrow_infinite:1");
        ItemStack bow = hold(Items.BOW, 1);
        CompoundTag infinity = new CompoundTag();
        infinity.m_128359_("id", "minecraft:infinity");
        infinity.m_128405_("lvl", 1);
        ListTag enchantments = new ListTag();
        enchantments.add(infinity);
        // A bow with vanilla Infinity already uses no ammo, and the test expects the refund to be
        // skipped, so the count stays 16 and does not rise to 17.
        bow.m_41784_().m_128365_("Enchantments", enchantments);
        p.m_36356_(new ItemStack(Items.f_42412_, 16));
        game.use();
        game.tick(10);
        p.releaseUsingItem();
        game.tick(1);
        assertEquals(16, count(Items.f_42412_));
    }

    @Test
    void arrowReloadedWithItsChunkIsNotShotAgain() {
        ServerPlayer p = fresh("multi_shot:1,arrow_speed:0.5,arrow_infinite:1");
        hold(Items.BOW, 1);
        p.m_36356_(new ItemStack(Items.f_42412_, 16));
        AbstractArrow a = arrow(p);
        // Reloading the chunk makes every arrow join the level again. The test expects the count
        // to stay at 2 (original plus one copy), the speed to stay 4.5 and not become 6.75, and
        // only one refund.
        for (AbstractArrow x : all(AbstractArrow.class)) level().reloadChunkOf(x);
        assertEquals(2, all(AbstractArrow.class).size());
        assertEquals(4.5, a.m_20184_().m_82553_(), 1e-4);
        game.tick(1);
        assertEquals(17, count(Items.f_42412_));
    }

    @Test
    void arrowHitAddsRidersDistanceBonusAndLifesteal() {
        ServerPlayer p = fresh("arrow_fire:3,arrow_frost:2,arrow_poison:2,arrow_lightning:1,arrow_distance:0.1,arrow_lifesteal:0.5");
        p.m_21153_(10);
        Monster z = spawn(EntityType.ZOMBIE, 0, 0, 2);
        arrow(p);
        game.tick(1);
        // The arrow starts at (0, 1, 0) and the zombie stands at (0, 0, 2), a distance of √(1 + 4)
        // = √5. With a base of 6, `arrow_distance:0.1` gives 6 × (1 + 0.1√5) ≈ 7.34 damage.
        double dmg = 6 * (1 + 0.1 * Math.sqrt(5));
        assertEquals(20 - dmg, z.m_21223_(), 1e-3);
        // `arrow_lifesteal:0.5` gives back half the damage dealt, so the player at 10 health rises
        // by about 3.67.
        assertEquals(10 + dmg / 2, p.m_21223_(), 1e-3);
        assertTrue(z.m_6060_() && has(z, MobEffects.f_19597_, 40, 0) && has(z, MobEffects.f_19614_, 40, 0));
        assertEquals(1, all(LightningBolt.class).size());

        fresh("");
        z = spawn(EntityType.ZOMBIE, 0, 0, 2);
        arrow(game.player());
        game.tick(1);
        // With no tokens the same arrow does the flat 6 damage (20 → 14) and sets no fire.
        assertEquals(14, z.m_21223_(), 1e-3);
        assertFalse(z.m_6060_());
    }

    @Test
    void arrowExplodesWhereItLandsWithoutBreakingBlocks() {
        ServerPlayer p = fresh("arrow_explode:2");
        // The stone block lies in the arrow's path at (0, 1, 2), so the arrow lands there. It must
        // still be stone afterwards, while the zombie two blocks to the side takes blast damage
        // and the shooter takes none.
        place(Blocks.STONE, new BlockPos(0, 1, 2));
        Monster z = spawn(EntityType.ZOMBIE, 2, 0, 2);
        arrow(p);
        game.tick(1);
        assertTrue(z.m_21223_() < 20);
        assertEquals(20, p.m_21223_());
        assertTrue(level().m_8055_(new BlockPos(0, 1, 2)).m_60713_(Blocks.STONE));
    }

    @Test
    void shieldBlockGuardsCountersAndDazes() {
        ServerPlayer p = fresh("shield_guard:1,shield_counter:1,shield_daze:1");
        ItemStack shield = hold(Items.SHIELD, 1);
        game.use();
        Monster z = spawn(EntityType.ZOMBIE, 0, 0, 2);
        // A blocked 5-point mob attack: `shield_guard` leaves the shield unworn, `shield_counter`
        // gives the player an effect, and `shield_daze` puts one on the attacker, each for 100
        // ticks.
        p.m_6469_(p.m_269291_().mobAttack(z), 5);
        assertEquals(20, p.m_21223_());
        assertEquals(0, shield.m_41773_());
        assertTrue(has(p, MobEffects.f_19600_, 100, 0) && has(z, MobEffects.f_19613_, 100, 0));

        p = fresh("");
        shield = hold(Items.SHIELD, 1);
        game.use();
        z = spawn(EntityType.ZOMBIE, 0, 0, 2);
        p.m_6469_(p.m_269291_().mobAttack(z), 5);
        // Without tokens, vanilla shield wear for a 5-point hit is 1 + floor(5) = 6.
        assertEquals(6, shield.m_41773_());
        assertFalse(p.hasEffect(MobEffects.f_19600_) || z.hasEffect(MobEffects.f_19613_));
    }

    @Test
    void dashSpeedsSprintingAndStrengthensSprintHits() {
        ServerPlayer p = fresh("dash:0.5,dash_strike:0.5");
        Monster z = spawn(EntityType.ZOMBIE, 0, 0, 1);
        p.m_5706_(z);
        // A hit while not sprinting is the plain 1 damage; `dash_strike` applies only to sprinting
        // hits.
        assertEquals(19, z.m_21223_(), 1e-4);
        p.setSprinting(true);
        game.tick(1);
        // Walking speed 0.1 × (1 + 0.5) = 0.15 applies while sprinting, and it goes back to
        // exactly 0.1 once sprinting stops and one tick passes.
        assertEquals(0.15, speed(p), 1e-9);
        z.invulnerableTime = 0;
        p.m_5706_(z);
        // A sprinting hit does 1 × 1.5 = 1.5, so 19 → 17.5. Invulnerability is zeroed first so
        // this second hit lands.
        assertEquals(17.5, z.m_21223_(), 1e-4);
        p.setSprinting(false);
        game.tick(1);
        assertEquals(0.1, speed(p), 1e-9);
    }

    @Test
    void fishingLuresFasterAndCatchesDoubleTreasureWithoutWear() throws Exception {
        ServerPlayer p = fresh("fish_fast:0.9,fish_line:1,fish_treasure:1,fish_double:1");
        ItemStack rod = hold(Items.FISHING_ROD, 1);
        game.use();
        FishingHook hook = p.fishing;
        // The hook's lure countdown is read by field name through reflection, since the test has
        // no other way to watch it.
        var lured = ObfuscationReflectionHelper.findField(FishingHook.class, "f_37090_");
        game.tick(1);
        int wait = lured.getInt(hook);
        game.tick(5);
        // Five ticks take off 10, two per tick, which is the speed-up expected from
        // `fish_fast:0.9`.
        assertEquals(wait - 10, lured.getInt(hook));
        lured.setInt(hook, 2);
        game.tick(2);
        // A countdown of 2 with two ticks of double drain must end at exactly 0 and not go below
        // it.
        assertEquals(0, lured.getInt(hook));
        // The tick limit of 5000 stops the loop if the hook never bites, so the assertion fails
        // instead of the test hanging.
        for (int i = 0; i < 5000 && !hook.isBiting(); i++) game.tick(1);
        assertTrue(hook.isBiting());
        game.use();
        // `fish_double` with `fish_treasure` gives two items from this list. Two experience orbs,
        // each worth 1 to 6, are expected, and the rod takes no damage.
        assertEquals(2, List.of(Items.f_42415_, Items.f_42417_, Items.f_42690_, Items.f_42656_, Items.f_42450_, Items.f_42715_)
                .stream().mapToInt(VanillaEventsTest::count).sum());
        assertEquals(0, rod.m_41773_());
        List<ExperienceOrb> orbs = all(ExperienceOrb.class);
        assertEquals(2, orbs.size());
        assertTrue(orbs.stream().allMatch(o -> o.m_20801_() >= 1 && o.m_20801_() <= 6));
    }

    @Test
    void mountGetsSpeedAndHealthWhileRiddenAndRiderHitsHarder() {
        ServerPlayer p = fresh("mount_speed:0.5,mount_health:0.5,mount_attack:0.25");
        AgeableMob horse = spawn(EntityType.HORSE, 0, 0, 0);
        p.startRiding(horse);
        game.tick(1);
        // While ridden the horse has 0.7 × 1.5 = 1.05 speed and 22 × 1.5 = 33 max health, and its
        // current health is raised to match.
        assertEquals(1.05, speed(horse), 1e-9);
        assertEquals(33, horse.m_21233_());
        assertEquals(33, horse.m_21223_());
        Monster z = spawn(EntityType.ZOMBIE, 0, 0, 1);
        p.m_5706_(z);
        // The rider's 1-damage hit becomes 1.25 with `mount_attack:0.25`.
        assertEquals(18.75, z.m_21223_(), 1e-4);
        p.stopRiding();
        // Dismounting alone, with no tick in between, must bring back the unboosted 0.7 speed and
        // 22 health.
        assertEquals(0.7, speed(horse), 1e-9);
        assertEquals(22, horse.m_21233_());
    }

    @Test
    void breedSwiftHalvesTheChildsGrowth() {
        ServerPlayer p = fresh("breed_swift:1");
        AgeableMob horse = spawn(EntityType.HORSE, 0, 0, 0);
        // A bred foal normally starts at -24000 age; `breed_swift:1` halves this to -12000.
        assertEquals(-12000, horse.spawnChildFromBreeding(level(), spawn(EntityType.HORSE, 1, 0, 0), p).m_146764_());
    }

    @Test
    void tridentPowerLoyaltyAndRiptide() {
        ServerPlayer p = fresh("trident_power:0.5,trident_loyalty:1,trident_riptide:1");
        hold(Items.TRIDENT, 1);
        Monster z = spawn(EntityType.ZOMBIE, 0, 0, 1);
        p.m_5706_(z);
        // A melee hit with the held trident is expected to do 1.5 damage.
        assertEquals(18.5, z.m_21223_(), 1e-4);
        z.m_146870_();
        z = spawn(EntityType.ZOMBIE, 0, 0, 4);
        game.use();
        game.tick(10);
        p.releaseUsingItem();
        // The loop stops as soon as the zombie is hit, or after five ticks, so the throw can land
        // without a fixed wait. A thrown hit is then expected to do 12 damage and one lightning
        // bolt to appear.
        for (int i = 0; i < 5 && z.m_21223_() == 20; i++) game.tick(1);
        assertEquals(8, z.m_21223_());
        assertEquals(1, all(LightningBolt.class).size());
        p.startAutoSpinAttack(20);
        p.m_20256_(new Vec3(1, 0, 0));
        game.tick(1);
        // The riptide push is checked on the client player's motion, since the effect is expected
        // there.
        assertVec(1.15, 0.02, 0, game.client.f_91074_.m_20184_());
    }

    @Test
    void crossbowChargesFaster() {
        for (String tokens : List.of("crossbow_quick:1", "")) {
            ServerPlayer p = fresh(tokens);
            hold(Items.CROSSBOW, 1);
            p.m_21008_(InteractionHand.OFF_HAND, new ItemStack(Items.f_42412_, 1));
            game.use();
            game.tick(5);
            // A crossbow's use time starts at 28 (25 charge plus 3); after 5 ticks 23 remain.
            // `crossbow_quick:1` drains twice as fast, leaving 18.
            assertEquals(tokens.isEmpty() ? 23 : 18, p.getUseItemRemainingTicks());
        }
    }

    @Test
    void attackOnABlockingPlayerDisablesTheShield() {
        ServerPlayer p = fresh("axe_break:1");
        // A second player is needed as the blocking target. An existing one is reused, or one
        // named "Other" joins.
        ServerPlayer o = game.server().m_6846_().m_11314_().stream().filter(x -> x != p).findFirst().orElseGet(() -> game.join("Other", 0));
        for (String tokens : List.of("axe_break:1", "")) {
            fresh(tokens);
            o.m_7678_(0, 0, 1, 180, 0);
            o.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.SHIELD));
            // Clears any shield cooldown left from the previous loop pass, so each case starts
            // able to block.
            o.m_36335_().m_41527_(Items.SHIELD);
            o.startUsingItem(InteractionHand.MAIN_HAND);
            p.m_5706_(o);
            assertEquals(tokens.isEmpty(), o.m_21254_());
            // With `axe_break`, a hit on the blocking player stops the block and puts the shield
            // on cooldown; without tokens the block holds and there is no cooldown.
            assertEquals(!tokens.isEmpty(), o.m_36335_().m_41519_(Items.SHIELD));
            o.stopUsingItem();
        }
        // The other player is sent far from the origin so it stays out of the area later tests
        // search.
        o.m_7678_(100, 0, 100, 0, 0);
    }

    @Test
    void pearlSafeShortensTheCooldownAndSparesTheLanding() {
        for (String tokens : List.of("pearl_safe:1", "")) {
            ServerPlayer p = fresh(tokens);
            p.setXRot(90);
            // Lays a 3×3 stone floor under the origin (x and z from -1 to 1), so the pearl thrown
            // straight down lands at once.
            for (int i = 0; i < 9; i++) place(Blocks.STONE, new BlockPos(i % 3 - 1, -1, i / 3 - 1));
            hold(Items.f_42584_, 2);
            game.use();
            game.tick(10);
            assertEquals(tokens.isEmpty(), p.m_36335_().m_41519_(Items.f_42584_));
            // The baseline takes vanilla's 5 pearl-landing damage and keeps the cooldown.
            // `pearl_safe` spares the damage and has ended the cooldown within ten ticks.
            assertEquals(tokens.isEmpty() ? 15 : 20, p.m_21223_());
            // The thrown pearl must be gone after landing, leaving only players.
            assertTrue(all(Entity.class).stream().allMatch(e -> e instanceof Player));
        }
    }

    @Test
    void usedTotemComesBackNextTick() {
        ServerPlayer p = fresh("totem_keep:1");
        hold(Items.f_42747_, 1);
        p.m_6469_(p.m_269291_().generic(), 100);
        // The totem saves the player at 1 health and is used up from the main hand, then it comes
        // back one tick later.
        assertEquals(1, p.m_21223_());
        assertTrue(p.m_21205_().m_41619_());
        game.tick(1);
        assertTrue(p.m_21205_().m_150930_(Items.f_42747_));
        p.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.BREAD));
        // In this case the totem is in the off hand, and it must come back to that hand, not be
        // added somewhere else, with exactly one in the inventory.
        p.m_21008_(InteractionHand.OFF_HAND, new ItemStack(Items.f_42747_));
        p.invulnerableTime = 0;
        p.m_6469_(p.m_269291_().generic(), 100);
        game.tick(1);
        assertEquals(1, count(Items.f_42747_));
        assertTrue(p.m_21206_().m_150930_(Items.f_42747_));

        p = fresh("");
        hold(Items.f_42747_, 1);
        p.m_6469_(p.m_269291_().generic(), 100);
        game.tick(1);
        assertEquals(0, count(Items.f_42747_));
    }

    @Test
    void quickEatFinishesFoodSoonerButNotOtherUses() {
        for (String tokens : List.of("quick_eat:0.5", "")) {
            ServerPlayer p = fresh(tokens);
            p.m_36324_().setFoodLevel(10);
            ItemStack bread = hold(Items.BREAD, 2);
            game.use();
            // Vanilla bread takes 32 ticks. With `quick_eat:0.5` it is finished within 22 ticks
            // and one is eaten, while the baseline still holds 2.
            game.tick(22);
            assertEquals(tokens.isEmpty() ? 2 : 1, bread.m_41613_());
        }
        ServerPlayer p = fresh("quick_eat:1");
        hold(Items.SHIELD, 1);
        game.use();
        game.tick(5);
        // Raising the shield for 5 ticks must drain exactly 5: `quick_eat` affects only food use.
        assertEquals(72000 - 5, p.getUseItemRemainingTicks());
    }

    @Test
    void elytraSwimBoatAndMinecartPushes() {
        ServerPlayer p = fresh("elytra_swift:1,swim_swift:0.5,boat_swift:1,cart_swift:0.5");
        p.startFallFlying();
        game.tick(1);
        // The elytra push is checked on the client player: 0.1 along the +z facing.
        assertVec(0, 0, 0.1, game.client.f_91074_.m_20184_());
        p.stopFallFlying();
        p.m_20256_(Vec3.ZERO);
        p.setInWater(true, false);
        game.tick(1);
        p.travel(new Vec3(0, 0, 1));
        // One swim step forward is expected to reach 0.024 with `swim_swift:0.5`.
        assertVec(0, 0, 0.024, p.m_20184_());
        p.setInWater(false, false);
        game.tick(1);
        // After leaving the water, walking speed must be the unboosted 0.1 again.
        assertEquals(0.1, speed(p), 1e-9);
        Boat boat = spawn(EntityType.BOAT, 0, 0, 0);
        p.startRiding(boat);
        game.tick(1);
        assertVec(0, 0, 0.15, boat.m_20184_());
        AbstractMinecart cart = spawn(EntityType.MINECART, 0, 0, 0);
        cart.m_20256_(new Vec3(0.2, 0, 0));
        p.startRiding(cart);
        game.tick(1);
        // A moving cart gains 0.05 along its own direction (0.2 → 0.25).
        assertEquals(0.25, cart.m_20184_().f_82479_, 1e-9);
        cart.m_20256_(Vec3.ZERO);
        game.tick(1);
        // A cart at rest gets no push, so the push follows existing motion and does not start it.
        assertVec(0, 0, 0, cart.m_20184_());
    }

    @Test
    void landingSlamHitsNeighboursOnFallsOfThreeBlocks() {
        ServerPlayer p = fresh("landing_slam:4");
        Monster z = spawn(EntityType.ZOMBIE, 2, 0, 0);
        // A 2.5-block fall triggers no slam.
        p.causeFallDamage(2.5f, 1, p.m_269291_().fall());
        assertEquals(20, z.m_21223_());
        p.causeFallDamage(5, 1, p.m_269291_().fall());
        // A 5-block fall hits the zombie two blocks away for `landing_slam:4` = 4 damage and
        // pushes it along +x. The player takes vanilla fall damage 5 − 3 = 2, down to 18.
        assertEquals(16, z.m_21223_(), 1e-4);
        assertTrue(z.m_20184_().f_82479_ > 0);
        assertEquals(18, p.m_21223_());
    }

    @Test
    void brushQuickShortensBrushingOnly() {
        ServerPlayer p = fresh("brush_quick:1");
        hold(Items.BRUSH, 1);
        game.use();
        game.tick(10);
        // A brush's 200-tick use drains twice as fast with `brush_quick:1`, leaving 180 after 10
        // ticks.
        assertEquals(180, p.getUseItemRemainingTicks());
        fresh("brush_quick:150,class_brush_extra:1");
        ItemStack brush = hold(Items.BRUSH, 1);
        // The brush starts with 20 damage. After sixty short use cycles it must be lower, so
        // `class_brush_extra` repairs it.
        brush.m_41721_(20);
        for (int i = 0; i < 60; i++) {
            game.use();
            game.tick(2);
        }
        assertTrue(brush.m_41773_() < 20);
    }

    @Test
    void wakingUpHealsFully() {
        for (String tokens : List.of("sleep_heal:1", "")) {
            ServerPlayer p = fresh(tokens);
            p.m_21153_(5);
            // Waking with the second argument true is treated as a full night's sleep; the hex
            // heals to 20 and gives two effects for 200 ticks each.
            p.stopSleepInBed(false, true);
            assertEquals(tokens.isEmpty() ? 5 : 20, p.m_21223_());
            assertEquals(!tokens.isEmpty(), has(p, MobEffects.f_19605_, 200, 0) && has(p, MobEffects.f_19606_, 200, 0));
        }
    }

    @Test
    void smeltingGivesExtraCopies() {
        fresh("furnace_swift:2");
        // The event is posted directly with a stack of 3. `furnace_swift:2` adds two copies per
        // item, giving 6 in the inventory.
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.ItemSmeltedEvent(game.player(), new ItemStack(Items.f_42416_, 3)));
        assertEquals(6, count(Items.f_42416_));
    }

    @Test
    void anvilSaveCutsTheCost() {
        fresh("anvil_save:0.25");
        AnvilUpdateEvent event = new AnvilUpdateEvent(new ItemStack(Items.IRON_SWORD), new ItemStack(Items.f_42690_), "", 10, game.player());
        MinecraftForge.EVENT_BUS.post(event);
        // `anvil_save:0.25` lowers the cost of 10 to 10 × 0.75 = 7.5, and the test expects 7.
        assertEquals(7, event.getCost());
    }

    @Test
    void enchantBoostRaisesTheNearestPlayersTable() {
        fresh("enchant_boost:2");
        for (int z : new int[] {2, 10}) {
            EnchantmentLevelSetEvent event = new EnchantmentLevelSetEvent(level(), new BlockPos(0, 0, z), 10);
            MinecraftForge.EVENT_BUS.post(event);
            // A table two blocks from the player rises by `enchant_boost:2` (10 → 12); one at z =
            // 10 stays 10, out of range.
            assertEquals(z == 2 ? 12 : 10, event.getEnchantLevel());
        }
    }

    @Test
    void brewingNearABrewSwiftPlayerAddsStrength() {
        fresh("brew_swift:1");
        for (int x : new int[] {2, 20}) {
            place(Blocks.BREWING_STAND, new BlockPos(x, 0, 0));
            // `brew()` is called directly on the stand, so the test needs no fuel and no brewing
            // time.
            BrewingStandBlockEntity stand = (BrewingStandBlockEntity) level().getBlockEntity(new BlockPos(x, 0, 0));
            ItemStack potion = new ItemStack(Items.POTION);
            stand.setItem(0, potion);
            stand.setItem(3, new ItemStack(Items.f_42451_));
            stand.brew();
            assertEquals(x == 2, PotionUtils.getCustomEffects(potion).stream()
                    .anyMatch(e -> e.m_19544_() == MobEffects.f_19600_ && e.m_19557_() == 1200));
            assertTrue(stand.getItem(3).m_41619_());
        }
    }

    @Test
    void grindstoneTakeRefundsXpAndMayGiveABook() {
        ServerPlayer p = fresh("grind_xp:0.5,grind_book:1");
        GrindstoneMenu menu = new GrindstoneMenu();
        menu.m_38853_(0).set(new ItemStack(Items.IRON_SWORD));
        // The menu is set on the player's `f_36096_` field, so the handler can tie the take event
        // to this player; it is set back to null at the end.
        p.f_36096_ = menu;
        GrindstoneEvent.OnTakeItem event = new GrindstoneEvent.OnTakeItem(menu.m_38853_(0).m_7993_(), menu.m_38853_(1).m_7993_(), 7);
        MinecraftForge.EVENT_BUS.post(event);
        // `grind_xp:0.5` turns 7 xp into 7 × 1.5 = 10.5, expected as 11. `grind_book:1` adds one
        // book whose StoredEnchantments list (tag type 10, compound) is not empty.
        assertEquals(11, event.getXp());
        assertEquals(1, count(Items.f_42690_));
        for (int i = 0; i < p.m_150109_().m_6643_(); i++) {
            ItemStack s = p.m_150109_().m_8020_(i);
            if (s.m_150930_(Items.f_42690_)) assertFalse(s.m_41784_().m_128437_("StoredEnchantments", 10).isEmpty());
        }
        // These items do not match the menu's slots, so the event leaves the xp unchanged at 7.
        event = new GrindstoneEvent.OnTakeItem(new ItemStack(Items.IRON_SWORD), ItemStack.f_41583_, 7);
        MinecraftForge.EVENT_BUS.post(event);
        assertEquals(7, event.getXp());
        p.f_36096_ = null;
    }

    @Test
    void beaconFieldAddsRegenerationAndAbsorption() {
        ServerPlayer p = fresh("beacon_range:1,class_beacon_wide:1");
        game.tick(40);
        // Forty ticks without the `f_19596_` effect bring nothing; the field starts only once that
        // effect is present.
        assertFalse(p.hasEffect(MobEffects.f_19605_));
        p.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 400, 0, true, true));
        game.tick(40);
        // With the effect present, the player gets one effect at amplifier 1 and a second one.
        // After the trigger is removed they must be gone within 120 ticks.
        assertTrue(p.m_21124_(MobEffects.f_19605_).m_19564_() == 1 && p.hasEffect(MobEffects.f_19617_));
        p.m_21195_(MobEffects.f_19596_);
        game.tick(120);
        assertFalse(p.hasEffect(MobEffects.f_19605_) || p.hasEffect(MobEffects.f_19617_));
    }

    @Test
    void beesAngryAtThePlayerCalmDown() {
        ServerPlayer p = fresh("bee_friend:1");
        Bee mine = spawn(EntityType.BEE, 3, 0, 0);
        mine.m_6710_(p);
        mine.m_6925_(p.m_20148_());
        // `mine` is angry at this player through both target and anger UUID; `other` is angry at a
        // random UUID and must stay angry.
        mine.m_7870_(400);
        Bee other = spawn(EntityType.BEE, 3, 0, 0);
        other.m_6925_(java.util.UUID.randomUUID());
        game.tick(20);
        assertNull(mine.m_5448_());
        assertNull(mine.m_6120_());
        // After 20 ticks the bee that targeted this player has no target, no anger UUID and no
        // anger time left.
        assertEquals(0, mine.getRemainingPersistentAngerTime());
        assertTrue(other.m_6120_() != null);
    }

    @Test
    void fillingLavaExtinguishesAndGivesFireResistance() {
        ServerPlayer p = fresh("bucket_safe:1");
        place(Blocks.LAVA, new BlockPos(0, 1, 2));
        p.m_20254_(5);
        hold(Items.BUCKET, 1);
        game.use();
        // Filling a bucket from lava with `bucket_safe` puts out the 5 ticks of fire and gives a
        // 200-tick effect.
        assertTrue(p.m_21205_().m_150930_(Items.LAVA_BUCKET));
        assertFalse(p.m_6060_());
        assertTrue(has(p, MobEffects.f_19607_, 200, 0));
        p = fresh("bucket_safe:1");
        place(Blocks.STONE, new BlockPos(0, 1, 2));
        hold(Items.BUCKET, 1);
        game.use();
        // Clicking stone with the empty bucket fills nothing and gives no effect, so the bonus
        // depends on lava actually being taken.
        assertFalse(p.hasEffect(MobEffects.f_19607_));
    }

    @Test
    void shulkerBoxesDroppedNearbyGoIntoStorage() {
        fresh("shulker_carry:1");
        ItemEntity near = new ItemEntity(level(), 1, 0, 1, new ItemStack(Items.SHULKER_BOX));
        ItemEntity far = new ItemEntity(level(), 6, 0, 0, new ItemStack(Items.SHULKER_BOX));
        // The box at (1, 0, 1), about 1.4 blocks away, is taken into the inventory and refused by
        // the level, so adding it returns false. The one at 6 blocks is added normally.
        assertFalse(level().m_7967_(near));
        level().m_7967_(far);
        assertTrue(near.m_213877_());
        assertFalse(far.m_213877_());
        assertEquals(1, count(Items.SHULKER_BOX));
    }

    @Test
    void clickingRedstoneGivesHaste() {
        ServerPlayer p = fresh("redstone_boost:1");
        place(Blocks.STONE, new BlockPos(0, 0, 2));
        // Using a plain stone block gives nothing; only the lever below does, with a 100-tick
        // effect.
        p.f_8941_.useItemOn(InteractionHand.MAIN_HAND, new BlockPos(0, 0, 2));
        assertFalse(p.hasEffect(MobEffects.f_19598_));
        place(Blocks.LEVER, new BlockPos(0, 0, 1));
        p.f_8941_.useItemOn(InteractionHand.MAIN_HAND, new BlockPos(0, 0, 1));
        assertTrue(has(p, MobEffects.f_19598_, 100, 0));
    }

    @Test
    void blowingAGoatHornGivesSpeedAndStrength() {
        ServerPlayer p = fresh("horn_blow:1");
        hold(Items.f_220219_, 1);
        game.use();
        // One horn use gives two effects, one lasting 140 ticks and one 200 ticks.
        assertTrue(has(p, MobEffects.f_19596_, 140, 0) && has(p, MobEffects.f_19600_, 200, 0));
    }

    @Test
    void trimmedArmorGivesResistance() {
        ServerPlayer p = fresh("trim_boost:2");
        ItemStack chest = new ItemStack(Items.IRON_CHESTPLATE);
        p.setItemSlot(EquipmentSlot.CHEST, chest);
        game.tick(40);
        // Untrimmed armour gives no effect. Adding a Trim tag to the worn chestplate makes the
        // next check give amplifier 1 from `trim_boost:2`.
        assertFalse(p.hasEffect(MobEffects.f_19606_));
        var trim = new net.minecraft.nbt.CompoundTag();
        trim.m_128359_("material", "minecraft:gold");
        trim.m_128359_("pattern", "minecraft:coast");
        chest.m_41784_().m_128365_("Trim", trim);
        game.tick(40);
        assertEquals(1, p.m_21124_(MobEffects.f_19606_).m_19564_());
    }

    @Test
    void serverReferenceFollowsStartAndStop() {
        assertSame(game.server(), Cyvalix.SERVER);
        // `Cyvalix.SERVER` must be cleared on stop and set again on restart. The server is started
        // again at the end so later tests still have one.
        game.stopServer();
        assertNull(Cyvalix.SERVER);
        game.startServer("Tester");
        assertSame(game.server(), Cyvalix.SERVER);
    }

    @Test
    void tickProfilerTimesServerAndPlayerTicks() {
        TickProfiler.reset();
        game.tick(3);
        int players = game.server().m_6846_().m_11314_().size();
        // Three server ticks give n=3 for server ticks and n = 3 × player count for player ticks,
        // in that order in the summary.
        assertTrue(TickProfiler.summary().matches(".*n=3 \\| .*n=" + 3 * players), TickProfiler.summary());
    }
}
