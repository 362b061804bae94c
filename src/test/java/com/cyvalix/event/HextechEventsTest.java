/*
 * Checks HextechEvents' handlers through the events that a started game fires: kills, hits, hurts,
 * ticks, mining, crafting, deaths, respawns, saves and logins. hex registers a new level-1
 * definition under a fresh id whose effect tokens are the event string, and grants it. The helpers
 * then drive the event and read coins, health, effects, stacks, drops and orbs. reset clears
 * player data, entities, effects, fire and the keep backup so tests don't leak into each other.
 * Tests that change HexConfig values or game rules set them back themselves.
 */
package com.cyvalix.event;

import static com.cyvalix.TestGame.game;
import static com.cyvalix.TestGame.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;

import com.cyvalix.TestGame;
import com.cyvalix.capability.ModCapabilities;
import com.cyvalix.capability.PlayerData;
import com.cyvalix.config.HexConfig;
import com.cyvalix.config.HexGameRules;
import com.cyvalix.hextech.HextechDefinition;
import com.cyvalix.hextech.HextechRarity;
import com.cyvalix.hextech.HextechRegistry;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ResultSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Jobs G1-G23: HextechEvents' handlers on the events the started game fires. */
class HextechEventsTest {
    /**
     * Counter for ids hex_t0, hex_t1 and so on; it is never reset, so every hex call in the class
     * registers a new definition.
     */
    private static int hexes;

    @BeforeAll
    static void start() {
        TestGame.start();
    }

    @BeforeEach
    void reset() {
        data().clearAll();
        // A window of 0 lets repeated kills of one mob type pay full coins; the coin test sets 30
        // to see the decay.
        HexConfig.ANTI_FARM_WINDOW_SEC.set(0);
        for (Entity e : level().getEntities()) if (!(e instanceof Player)) e.m_146870_();
        p().m_21153_(20);
        p().m_7911_(0);
        p().clearFire();
        // A copy of the effect list is walked because removing effects while iterating the live
        // collection would fail.
        for (MobEffectInstance i : List.copyOf(p().m_21220_())) p().m_21195_(i.m_19544_());
        // Dropping the cyvalix_keep backup stops one test's backup from being restored into a
        // later login.
        p().getPersistentData().m_128473_("cyvalix_keep");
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

    /** Gives the player a new level-1 hex whose effect tokens are the event string. */
    static HextechDefinition.StackSpec hex(String event, HextechDefinition.StackSpec stack) {
        String id = "hex_t" + hexes++;
        // Silver rarity at level 1. The optional StackSpec is passed through, and hex returns it
        // so callers can keep it.
        HextechRegistry.put(id, new HextechDefinition(id, HextechRarity.SILVER, 1, List.of(), event, null, 0, null, stack));
        data().applyHex(id);
        return stack;
    }

    static void hex(String event) {
        hex(event, null);
    }

    static Monster zombie() {
        return EntityType.ZOMBIE.spawn(level(), 2, 0, 0);
    }

    /** The player hits the mob (a player-attack damage source). */
    static void hit(LivingEntity target, float amount) {
        target.invulnerableTime = 0;
        target.m_6469_(p().m_269291_().m_269075_(p()), amount);
    }

    static void kill(LivingEntity target) {
        hit(target, 1000);
    }

    static void hurtBy(LivingEntity mob, float amount) {
        p().invulnerableTime = 0;
        p().m_6469_(p().m_269291_().mobAttack(mob), amount);
    }

    /** The player dies; the game's next step respawns them (Clone, then the respawn event). */
    static void killPlayer() {
        // The m_287172_ source with 1000 kills outright. The tick that follows lets the game run
        // the clone and respawn.
        p().m_6469_(p().m_269291_().m_287172_(), 1000);
        game.tick(1);
    }

    static int coins() {
        return data().getCoins();
    }

    static int amp(LivingEntity e, MobEffect effect) {
        MobEffectInstance i = e.m_21124_(effect);
        // Gives -1 when the effect is absent, so assertions can tell it apart from a value of 0.
        return i == null ? -1 : i.m_19564_();
    }

    static int dropped(Item item) {
        int n = 0;
        // Sums the counts of every item entity in the level holding the given item, across
        // separate drops.
        for (Entity e : level().getEntities()) if (e instanceof ItemEntity ie && ie.m_32055_().m_41720_() == item) n += ie.m_32055_().m_41613_();
        return n;
    }

    static List<Integer> orbs() {
        // Collects the m_20801_ value of each experience orb in the level, in entity order.
        return level().getEntities().stream().filter(e -> e instanceof ExperienceOrb).map(e -> ((ExperienceOrb) e).m_20801_()).toList();
    }

    static ItemStack craft(Item item, int count) {
        ItemStack stack = new ItemStack(item, count);
        // The ResultSlot m_142406_ hook runs on the stack for the player before it goes into the
        // inventory. The same stack is returned so tags written by the hook can be read.
        new ResultSlot().m_142406_(p(), stack);
        p().m_36356_(stack);
        return stack;
    }

    static void clearInventory() {
        for (int i = 0; i < p().m_150109_().m_6643_(); i++) p().m_150109_().setItem(i, ItemStack.f_41583_);
    }

    static int inInventory(Item item) {
        int n = 0;
        for (int i = 0; i < p().m_150109_().m_6643_(); i++) if (p().m_150109_().m_8020_(i).m_41720_() == item) n += p().m_150109_().m_8020_(i).m_41613_();
        return n;
    }

    @Test
    void killCoinsGoByMaxHealthAndDecayForTheSameMobType() {
        HexConfig.ANTI_FARM_WINDOW_SEC.set(30);
        kill(zombie());
        int first = coins();
        // With a 30-second window the first zombie pays 1 to 3, and a second zombie pays nothing.
        assertTrue(first >= 1 && first <= 3, "" + first);
        kill(zombie());
        assertEquals(first, coins());
        HexConfig.ANTI_FARM_WINDOW_SEC.set(0);
        Monster elite = zombie();
        elite.m_21051_(Attributes.f_22276_).setBaseValue(50);
        kill(elite);
        // Raising the base of f_22276_ to 50 makes the kill pay 5 to 10 more.
        assertTrue(coins() - first >= 5 && coins() - first <= 10);
        hex("coin_bonus:1");
        int before = coins();
        kill(zombie());
        int gained = coins() - before;
        // coin_bonus:1 makes the 1 to 3 payout even and 2 to 6, as if doubled.
        assertTrue(gained >= 2 && gained <= 6 && gained % 2 == 0, "" + gained);
    }

    @Test
    void killEffectsHealPayBountyBuffCleanseAndDropXp() {
        HexConfig.COIN_BOSS_MIN.set(20);
        // Pinning the boss range at 20 makes the payout fixed, so the coin total is exact.
        HexConfig.COIN_BOSS_MAX.set(20);
        hex("kill_heal:4,bounty:3.7,potion_speed:5,cleanse:1,xp_drop:1");
        p().m_21153_(10);
        p().m_7292_(new MobEffectInstance(MobEffects.f_19614_, 200, 0));
        Monster boss = zombie();
        boss.m_21051_(Attributes.f_22276_).setBaseValue(150);
        kill(boss);
        // kill_heal:4 takes the player from 10 to 14, and the coin total reaches 27 with
        // bounty:3.7 on top of the pinned 20.
        assertEquals(14, p().m_21223_());
        assertEquals(27, coins());
        // The 5 of potion_speed shows as a 100-tick f_19596_. Cleanse removes the f_19614_ set
        // above, and xp_drop yields two orbs.
        assertEquals(100, p().m_21124_(MobEffects.f_19596_).m_19557_());
        assertNull(p().m_21124_(MobEffects.f_19614_));
        assertEquals(2, orbs().size());
    }

    @Test
    void stacksGrowOnKillsAndOnHitsUpToTheirCaps() {
        hex("kill_stack:1", new HextechDefinition.StackSpec("kstk", 0, false, -1, 0, true));
        kill(zombie());
        kill(zombie());
        assertEquals(2, data().getStack("kstk").value);
        HexConfig.PERMANENT_STACK_CAP.set(1);
        kill(zombie());
        HexConfig.PERMANENT_STACK_CAP.set(0);
        // Lowering PERMANENT_STACK_CAP to 1 pulls kstk from 2 down to 1 on the next kill, and 0 is
        // set back afterwards.
        assertEquals(1, data().getStack("kstk").value);
        hex("hstk:0.1", new HextechDefinition.StackSpec("hstk", 3, false, -1, 0, false));
        Monster z = zombie();
        z.m_21051_(Attributes.f_22276_).setBaseValue(500);
        z.m_21153_(500);
        for (int i = 0; i < 5; i++) hit(z, 1);
        // The hstk spec holds 3 where kstk holds 0, and five hits stop at 3. Hits leave kstk at 1.
        assertEquals(3, data().getStack("hstk").value);
        assertEquals(1, data().getStack("kstk").value);
    }

    @Test
    void stacksGrowOnHurtsAndTicksAndFeedTheShield() {
        hex("hurt_gain:1", new HextechDefinition.StackSpec("hurt", 0, false, -1, 0, false));
        hex("tick_gain:1", new HextechDefinition.StackSpec("tick", 0, false, -1, 0, false));
        // shield_gain reads the same "hurt" stack that hurt_gain grows, so two hurts give 2 × 0.5
        // = 1.0 of m_6103_.
        hex("shield_gain:0.5", new HextechDefinition.StackSpec("hurt", 0, false, -1, 0, false));
        hurtBy(zombie(), 1);
        hurtBy(zombie(), 1);
        assertEquals(2, data().getStack("hurt").value);
        game.tick(100);
        // A single tick_gain step has come after 100 ticks.
        assertEquals(1, data().getStack("tick").value);
        assertEquals(1.0f, p().m_6103_(), 1e-4);
    }

    @Test
    void deathClearsWhatTheKeepRulesDoNotKeep() {
        hex("crit:1");
        data().setCoins(50);
        data().putStack(new PlayerData.StackEntry("cbt", 0, true, 1, 1));
        killPlayer();
        // With no keep rules, death zeroes the 50 coins and drops the hex.
        assertEquals(0, coins());
        assertTrue(data().getHexes().isEmpty());
        run("/gamerule hexworkshopKeepCoins true");
        HexConfig.KEEP_DEATH_HEXES.set(true);
        hex("crit:1");
        data().setCoins(50);
        data().putStack(new PlayerData.StackEntry("cbt", 0, true, 1, 1));
        killPlayer();
        run("/gamerule hexworkshopKeepCoins false");
        HexConfig.KEEP_DEATH_HEXES.set(false);
        assertEquals(50, coins());
        assertEquals(1, data().getHexes().size());
        // With coins and hexes kept, 50 coins and one hex survive while the cbt stack does not.
        assertNull(data().getStack("cbt"));
    }

    @Test
    void outgoingDamageIsMultiplied() {
        hex("crit:1,crit_damage:1,melee_power:0.5");
        Monster z = zombie();
        hit(z, 2);
        // The three tokens turn a 2-damage hit into 9, leaving 11.
        assertEquals(11, z.m_21223_(), 1e-4);
    }

    @Test
    void executeBonusIsCappedUnlessBreached() {
        hex("execute:1");
        Monster z = zombie();
        z.m_21153_(2);
        hit(z, 1);
        // At 2 the zombie takes 1.2 from a 1-damage hit. After hex_execute_breach it takes 1.4,
        // ending at 0.6.
        assertEquals(0.8f, z.m_21223_(), 1e-4);
        data().applyHex("hex_execute_breach");
        z.m_21153_(2);
        hit(z, 1);
        assertEquals(0.6f, z.m_21223_(), 1e-4);
    }

    @Test
    void vengeanceBoostsOneHitAfterBeingHurt() {
        hex("vengeance:1");
        Monster z = zombie();
        hurtBy(z, 1);
        hit(z, 2);
        hit(z, 2);
        // Two 2-damage hits after being hurt take 6 in total, so only one was boosted, to 4.
        assertEquals(14, z.m_21223_(), 1e-4);
    }

    @Test
    void onHitEffectsPoisonSlowAndPayACoin() {
        hex("poison_blade:1,slow_on_hit:0.5,gold_punch:1");
        Monster z = zombie();
        hit(z, 1);
        assertEquals(0, amp(z, MobEffects.f_19614_));
        assertEquals(2, amp(z, MobEffects.f_19597_));
        // One hit leaves f_19614_ at 0 and f_19597_ at 2 on the zombie and pays one coin.
        assertEquals(1, coins());
    }

    @Test
    void markExecutesATargetAtOneFifthHealth() {
        hex("mark_execute:1");
        Monster healthy = zombie();
        hit(healthy, 1);
        assertEquals(19, healthy.m_21223_(), 1e-4);
        Monster low = zombie();
        low.m_21153_(4);
        hit(low, 1);
        // A zombie at 4, one fifth of its 20, dies from a 1-damage hit, while a healthy one just
        // takes the 1.
        assertFalse(low.m_6084_());
    }

    @Test
    void incomingDamageIsReducedAndReflected() {
        hex("thorns:3,ironbody:0.5");
        p().m_21051_(Attributes.f_22284_).setBaseValue(35);
        Monster z = zombie();
        hurtBy(z, 10);
        p().m_21051_(Attributes.f_22284_).setBaseValue(0);
        // With f_22284_ at 35, a 10-damage hit leaves 14.25, so 5.75 gets through. Thorns take 3
        // from the zombie, which ends at 17. The armor is reset before asserting, which does not
        // change the recorded result.
        assertEquals(14.25f, p().m_21223_(), 1e-4);
        assertEquals(17, z.m_21223_(), 1e-4);
    }

    @Test
    void deathDefyAndFireWardenCancelTheHit() {
        hex("death_defy:1,fire_warden:1");
        p().m_21153_(5);
        hurtBy(zombie(), 10);
        // At 5, a 10-damage hit is cancelled and the player is set to 11. An inFire hit of 4 is
        // then cancelled outright.
        assertEquals(11, p().m_21223_(), 1e-4);
        p().invulnerableTime = 0;
        p().m_6469_(p().m_269291_().inFire(), 4);
        assertEquals(11, p().m_21223_(), 1e-4);
    }

    @Test
    void jumpDigSpeedAndMending() {
        hex("jump:0.5,dig_speed:0.5,enchant_mending:1");
        p().m_6135_();
        assertEquals(0.92, p().m_20184_().f_82480_, 1e-6);
        game.tick(1);
        // The 0.92 jump speed is checked on the server and again on the client's player after a
        // tick.
        assertEquals(0.92, game.client.f_91074_.m_20184_().f_82480_, 1e-6);
        assertEquals(1.5f, p().getDigSpeed(Blocks.STONE.defaultBlockState(), new BlockPos(0, 0, 0)), 1e-6);
        ItemStack sword = new ItemStack(Items.IRON_SWORD);
        sword.m_41721_(10);
        p().m_21008_(net.minecraft.world.InteractionHand.MAIN_HAND, sword);
        level().m_7967_(new ExperienceOrb(level(), 0, 0, 0, 3));
        game.tick(1);
        p().m_21008_(net.minecraft.world.InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        // A 3-value orb takes the held sword's m_41773_ from 10 to 7 within one tick.
        assertEquals(7, sword.m_41773_());
    }

    @Test
    void veinMiningBreaksTheConnectedOreAndSmeltsIt() {
        hex("mining_vein:1,mining_smelt:1");
        for (int x = 10; x < 15; x++) level().setBlockAndUpdate(new BlockPos(x, 10, 0), Blocks.IRON_ORE.defaultBlockState());
        p().f_8941_.m_9280_(new BlockPos(10, 10, 0));
        for (int x = 10; x < 15; x++) assertTrue(level().m_8055_(new BlockPos(x, 10, 0)).m_60713_(Blocks.AIR));
        // Breaking one end of the five-block row clears all five and drops five f_42416_ and no
        // f_151050_.
        assertEquals(5, dropped(Items.f_42416_));
        assertEquals(0, dropped(Items.f_151050_));
    }

    @Test
    void fortuneMultipliesOreDropsAndLuckAndXpComeFromStone() {
        hex("mining_fortune:2.7,mining_luck:1,mining_xp:1.5");
        level().setBlockAndUpdate(new BlockPos(20, 10, 0), Blocks.IRON_ORE.defaultBlockState());
        p().f_8941_.m_9280_(new BlockPos(20, 10, 0));
        assertEquals(2, dropped(Items.f_151050_));
        // One ore drops 2 f_151050_ and a single orb of 1.
        assertEquals(List.of(1), orbs());
        level().setBlockAndUpdate(new BlockPos(22, 10, 0), Blocks.STONE.defaultBlockState());
        p().f_8941_.m_9280_(new BlockPos(22, 10, 0));
        assertEquals(1, dropped(Items.COBBLESTONE));
        // Stone drops one cobblestone plus one more item entity, giving three in all, and a second
        // orb.
        assertEquals(3, level().getEntities().stream().filter(e -> e instanceof ItemEntity).count());
        assertEquals(2, orbs().size());
    }

    @Test
    void lootDoublesAndXpIsMultiplied() {
        hex("loot_double:1,xp_bonus:1");
        kill(zombie());
        assertEquals(2, dropped(Items.ROTTEN_FLESH));
        // One zombie kill drops 2 rotten flesh and one orb of 10.
        assertEquals(List.of(10), orbs());
    }

    @Test
    void enemyHexesApplyToHostileSpawns() {
        assertEquals(20, zombie().m_21233_(), 1e-4);
        data().addEnemyForge("hp");
        data().addEnemyHex("fury");
        Monster z = zombie();
        // The "hp" forge and "fury" hex raise a zombie from 20 to 29, both max and current, and
        // add f_19600_ at 1. A cat spawns with 10.
        assertEquals(29, z.m_21233_(), 1e-4);
        assertEquals(29, z.m_21223_(), 1e-4);
        assertEquals(1, amp(z, MobEffects.f_19600_));
        assertEquals(10, EntityType.CAT.spawn(level(), 2, 0, 0).m_21233_(), 1e-4);
    }

    @Test
    void enemyHexesActWhenTheMobHitsTicksAndDies() {
        for (String id : new String[] {"inferno", "vampiric", "splinter", "frost"}) data().addEnemyHex(id);
        Monster z = zombie();
        // Clearing the list after the spawn shows that the hexes stay on a mob that has already
        // spawned.
        data().getEnemyHexes().clear();
        z.m_21153_(10);
        hurtBy(z, 10);
        assertTrue(p().m_6060_());
        // A 10-damage hit from the zombie at 10 sets the player on fire and brings the zombie to
        // 13.
        assertEquals(13, z.m_21223_(), 1e-4);
        game.tick(1);
        assertEquals(0, amp(p(), MobEffects.f_19597_));
        kill(z);
        List<Entity> copies = level().getEntities().stream().filter(e -> e instanceof Monster m && m.m_6084_()).toList();
        // Killing the zombie leaves two live monsters, the first at 10.
        assertEquals(2, copies.size());
        assertEquals(10, ((Monster) copies.get(0)).m_21223_(), 1e-4);
    }

    @Test
    void tickHealsByRegenAndBleedsTheTarget() {
        hex("regen:2,bleed_damage:1");
        Monster z = zombie();
        hit(z, 10);
        z.invulnerableTime = 0;
        p().m_21153_(10);
        game.tick(100);
        assertEquals(12, p().m_21223_(), 1e-4);
        // Over 100 ticks regen:2 takes the player from 10 to 12, and bleed takes the zombie from
        // 10 to 5.
        assertEquals(5, z.m_21223_(), 1e-4);
    }

    @Test
    void craftingSometimesMakesOneMore() {
        HexConfig.CRAFT_BONUS_CHANCE.set(1.0);
        clearInventory();
        craft(Items.f_42416_, 4);
        ItemStack named = new ItemStack(Items.f_42416_);
        named.m_41784_().m_128379_("x", true);
        new ResultSlot().m_142406_(p(), named);
        HexConfig.CRAFT_BONUS_ENABLED.set(false);
        craft(Items.f_42416_, 4);
        HexConfig.CRAFT_BONUS_ENABLED.set(true);
        HexConfig.CRAFT_BONUS_CHANCE.set(0.15);
        // A chance of 1.0 turns the first 4 into 5, and the disabled craft adds a plain 4, giving
        // 9. The tagged stack only goes through the hook and never reaches the inventory.
        assertEquals(9, inInventory(Items.f_42416_));
    }

    @Test
    void forgeScionStampsCraftedWeaponsThatAddAttackWhenHeld() {
        hex("forge_scion:0.5");
        data().getHexes().get(0).stacks = 11;
        clearInventory();
        ItemStack sword = craft(Items.IRON_SWORD, 1);
        // With 11 stacks set on the hex, the crafted sword is stamped with 12.
        assertEquals(12, sword.m_41783_().m_128469_("cyvalix").m_128451_("forge_scion"));
        game.tick(1);
        // After a tick the player's f_22281_ reads 7.
        assertEquals(7, p().m_21051_(Attributes.f_22281_).m_22135_(), 1e-6);
        clearInventory();
    }

    @Test
    void scionTooltipNamesTheHexAndTotal() {
        ItemStack sword = new ItemStack(Items.IRON_SWORD);
        HextechEvents.writeScionTag(sword, new HextechEvents.ScionHit("hex_forge_master", 0.5, 12), false);
        List<String> lines = sword.m_41651_(p(), TooltipFlag.f_256752_).stream().map(c -> c.getString()).toList();
        // 0.5 × 12 stacks gives the "+6.0 attack" shown on the last line, while an unstamped sword
        // has a single line.
        assertEquals("Inscribed by Forge Master: +6.0 attack (12 stacks)", lines.get(lines.size() - 1));
        assertEquals(1, new ItemStack(Items.IRON_SWORD).m_41651_(p(), TooltipFlag.f_256752_).size());
    }

    @Test
    void wearingAStampedPieceReappliesTheAttributes() {
        ItemStack plate = new ItemStack(Items.IRON_CHESTPLATE);
        HextechEvents.writeScionTag(plate, new HextechEvents.ScionHit("hex_t", 2, 3), true);
        p().m_150109_().f_35975_.set(2, plate);
        game.tick(1);
        // A stamp of 2 × 3 in slot 2 gives f_22284_ 6. Taking the piece off brings it back to 0
        // after a tick.
        assertEquals(6, p().m_21051_(Attributes.f_22284_).m_22135_(), 1e-6);
        p().m_150109_().f_35975_.set(2, ItemStack.f_41583_);
        game.tick(1);
        assertEquals(0, p().m_21051_(Attributes.f_22284_).m_22135_(), 1e-6);
    }

    @Test
    void loginRestoresTheBackupTurnsOnKeepRulesAndClampsTheShield() {
        PlayerData backup = new PlayerData();
        backup.setCoins(77);
        p().getPersistentData().m_128365_("cyvalix_keep", backup.serializeNBT());
        p().getPersistentData().m_128473_("cyvalix_data");
        p().m_7911_(100);
        HexConfig.KEEP_DEATH_FORGES.set(true);
        game.stopServer();
        game.startServer("Tester");
        HexConfig.KEEP_DEATH_FORGES.set(false);
        // Restarting with only the backup restores its 77 coins and removes the cyvalix_keep tag.
        // It also turns on KEEP_FORGES and clamps the 100 of m_7911_ down to 20.
        assertEquals(77, coins());
        assertFalse(p().getPersistentData().m_128441_("cyvalix_keep"));
        assertTrue(level().m_46469_().m_46207_(HexGameRules.KEEP_FORGES));
        assertEquals(20, p().m_6103_(), 1e-6);
        // The rule turned on by the login is set back so later tests don't keep forges.
        run("/gamerule hexworkshopKeepForges false");
    }

    @Test
    void saveWritesTheBackupThatRefillsALostCapabilityOnLoad() throws Exception {
        run("/hexworkshop coins set @s 33");
        game.server().m_6846_().save(p());
        assertEquals(33, p().getPersistentData().m_128469_("cyvalix_data").m_128451_("coins"));
        run("/hexworkshop coins set @s 44");
        PlayerData keep = new PlayerData();
        keep.setCoins(5);
        p().getPersistentData().m_128365_("cyvalix_keep", keep.serializeNBT());
        File file = game.gameDir.resolve("world/playerdata/" + p().m_20148_() + ".dat").toFile();
        game.stopServer();
        CompoundTag saved = NbtIo.readCompressed(file);
        saved.m_128473_("ForgeCaps");
        // Removing ForgeCaps from the saved file makes the capability come back empty on load.
        // Coins come back as 44, not the 5 in the keep backup.
        NbtIo.writeCompressed(saved, file);
        game.startServer("Tester");
        assertEquals(44, coins());
    }

    @Test
    void respawnAndDimensionChangeReapplyTheAttributes() {
        HexConfig.KEEP_DEATH_HEXES.set(true);
        data().applyHex("hex_titan");
        data().applyModifiers(p());
        killPlayer();
        HexConfig.KEEP_DEATH_HEXES.set(false);
        // The kept hex_titan gives 26 after the respawn.
        assertEquals(26, p().m_21233_(), 1e-6);
        var health = p().m_21051_(Attributes.f_22276_);
        for (var m : List.copyOf(health.m_22122_())) health.m_22120_(m.m_22209_());
        // After every f_22276_ modifier is stripped, moving to f_46429_ brings back 26; the player
        // then returns to m_129783_.
        p().m_5489_(game.server().getLevel(Level.f_46429_));
        assertEquals(26, p().m_21233_(), 1e-6);
        p().m_5489_(game.server().m_129783_());
    }

    @Test
    void randomGiftDropsAnItemWithTheRate() {
        HextechEvents.giftToRandom(p(), 0);
        assertEquals(0, level().getEntities().stream().filter(e -> e instanceof ItemEntity).count());
        HextechEvents.giftToRandom(p(), 1);
        List<Entity> gifts = level().getEntities().stream().filter(e -> e instanceof ItemEntity).toList();
        assertEquals(1, gifts.size());
        int n = ((ItemEntity) gifts.get(0)).m_32055_().m_41613_();
        // A rate of 0 drops nothing, and a rate of 1 drops exactly one item entity of 1 or 2.
        assertTrue(n >= 1 && n <= 2);
    }

    @Test
    void comboBonusFromAnOwnedSetTurnsLifestealOverflowIntoShield() {
        data().applyHex("hex_warden");
        hex("lifesteal:1");
        hit(zombie(), 4);
        // At full health, the overflow of lifesteal from a 4-damage hit becomes 0.1 of m_6103_
        // through the hex_warden set.
        assertEquals(0.1f, p().m_6103_(), 1e-4);
    }
}
