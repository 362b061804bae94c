package com.cyvalix.event;
import com.cyvalix.capability.ModCapabilities;
import com.cyvalix.capability.PlayerData;
import com.cyvalix.config.HexConfig;
import com.cyvalix.hextech.HextechDefinition;
import com.cyvalix.hextech.HextechRegistry;
import com.cyvalix.network.Packets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerXpEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class HextechEvents {

    /**
     * Set only around the extra-damage calls and always cleared in a finally block, so a damage
     * call that throws cannot leave it stuck at true.
     */
    private static volatile boolean EXTRA_BUSY = false;
    /**
     * Holds an absolute deadline in epoch milliseconds, not a duration.
     */
    private static final Map<UUID, Long> VENGE_UNTIL = new ConcurrentHashMap<>();
    /**
     * Records the last hurt time in epoch milliseconds, and only while opening_forge is above 0.
     */
    private static final Map<UUID, Long> LAST_HURT = new ConcurrentHashMap<>();
    /**
     * Written on every hurt event for a player with data, whatever hexes they hold.
     */
    private static final Map<UUID, Long> ASCEND_LAST = new ConcurrentHashMap<>();
    private static boolean VEIN_BUSY = false;
    /**
     * Keyed by the long computed from the broken block's position, so a later break at the same
     * position replaces the entry.
     */
    private static final Map<Long, MiningCtx> MINING_CTX;

    /** 对目标造成额外伤害；结算期间 EXTRA_BUSY 置为 true。 */
    private static void extraDamage(ServerPlayer sp, LivingEntity target, float dmg) {
        if (dmg <= 0 || target == null || target.m_213877_()) return;
        EXTRA_BUSY = true;
        try { target.m_6469_(sp.m_269291_().m_287172_(), dmg); }
        finally { EXTRA_BUSY = false; }
    }

    /** 对中心目标周围范围内的其他存活生物造成额外伤害。 */
    private static void splashAround(ServerPlayer sp, LivingEntity center, float dmg, double r) {
        if (dmg <= 0) return;
        for (LivingEntity e : sp.m_9236_().m_6443_(LivingEntity.class, center.m_20191_().m_82400_(r),
                o -> o != sp && o != center && o.m_6084_())) {
            EXTRA_BUSY = true;
            try { e.m_6469_(sp.m_269291_().m_287172_(), dmg); } finally { EXTRA_BUSY = false; }
        }
    }

    /** 以雷击伤害波及中心目标周围范围内的其他存活生物。 */
    private static void chainLightning(ServerPlayer sp, LivingEntity center, float dmg, double r) {
        if (dmg <= 0) return;
        for (LivingEntity e : sp.m_9236_().m_6443_(LivingEntity.class, center.m_20191_().m_82400_(r),
                o -> o != sp && o != center && o.m_6084_())) {
            EXTRA_BUSY = true;
            try { e.m_6469_(sp.m_269291_().m_269425_(), dmg); } finally { EXTRA_BUSY = false; }
        }
    }

    /** 治疗；若 overflowRatio > 0 且治疗后已满血，则按比例将溢出量转为护盾（受上限约束）。 */
    private static void healWithOverflow(ServerPlayer sp, float amount, double overflowRatio) {
        if (amount <= 0) return;
        float before = sp.m_21223_();
        sp.m_5634_(amount);
        if (overflowRatio > 0 && sp.m_21223_() >= sp.m_21233_()) {
            // The excess comes from before + amount, not from the health actually gained. For
            // example, with max 20, before 18 and amount 5, the excess is 3; at a ratio of 0.5 the
            // shield grows by 1.5, up to shieldCap.
            float excess = Math.max(0f, (before + amount) - sp.m_21233_());
            float curAbs = sp.m_6103_();
            // A non-finite current value is reset to 0, because Math.min with NaN returns NaN and
            // would break the shield value.
            if (!Float.isFinite(curAbs)) curAbs = 0f;
            float cap = shieldCap(sp);
            sp.m_7911_(Math.min(cap, curAbs + excess * (float) overflowRatio));
        }
    }

    /** 施加状态效果，amplifier 不小于 0。 */
    private static void applyTo(LivingEntity target, MobEffect effect, int duration, int amplifier) {
        // A negative amplifier becomes 0.
        target.m_7292_(new MobEffectInstance(effect, duration, Math.max(0, amplifier)));
    }

    @SubscribeEvent
    public static void onHurt(LivingHurtEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        PlayerData data = ModCapabilities.get(sp);
        if (data == null) return;

        // 记录受伤时间，并在受伤时触发 vengeance / blood_pact / opening_forge。
        ASCEND_LAST.put(sp.m_20148_(), System.currentTimeMillis());
        if (effect(data, "vengeance") > 0) {
            // Each hit refreshes the window to 5000 ms from now.
            VENGE_UNTIL.put(sp.m_20148_(), System.currentTimeMillis() + 5000);
        }
        double bloodPact = effect(data, "blood_pact");
        if (bloodPact > 0 && sp.m_217043_().m_188501_() < (float) bloodPact) {
            // The amplifier is ceil(bloodPact*2) capped at 2, then minus 1, with a floor of 0. So
            // 0.3 gives 0, 0.8 gives 1, and any value above 1 still gives 1. The duration of 100
            // ticks is 5 seconds.
            int amp = Math.max(0, (int) Math.min(2, Math.ceil(bloodPact * 2)) - 1);
            sp.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 100, amp));
            Packets.S2CTipMessage.sendTo(sp, Component.m_237115_("message.cyvalix.blood_pact"), 0);
        }
        double openingForge = effect(data, "opening_forge");
        if (openingForge > 0) {
            long now = System.currentTimeMillis();
            Long lastHurt = LAST_HURT.get(sp.m_20148_());
            // This procs only after 30 s without a hurt. The timestamp is updated on every hit,
            // even without a proc, so steady damage keeps it from firing.
            if (lastHurt == null || now - lastHurt > 30_000) {
                // For example, 1.2 gives ceil 2 and amplifier 1, and the cap is level 3. 400 ticks
                // is 20 seconds.
                int lvl = (int) Math.min(3, Math.ceil(openingForge));
                MobEffect[] pool = {
                        MobEffects.f_19600_,
                        MobEffects.f_19596_,
                        MobEffects.f_19606_,
                        MobEffects.f_19617_
                };
                MobEffect pick = pool[sp.m_217043_().m_188503_(pool.length)];
                sp.m_7292_(new MobEffectInstance(pick, 400, Math.max(0, lvl - 1)));
                Packets.S2CTipMessage.sendTo(sp, Component.m_237115_("message.cyvalix.opening_forge"), 0);
            }
            LAST_HURT.put(sp.m_20148_(), now);
        }

        double fireWard = effect(data, "fire_warden");
        // Cancels the whole event and returns. For matching damage, none of the later reductions,
        // stacking or thorns run, and fire_resist only matters without fire_warden.
        if (fireWard > 0 && event.getSource().m_269533_(DamageTypeTags.f_268745_)) {
            event.setCanceled(true);
            if (event.getSource().m_7639_() instanceof LivingEntity attacker && attacker != sp && attacker.m_6084_()) {
                attacker.m_20254_(Math.max(1, (int) Math.ceil(fireWard)));
            }
            return;
        }
        double fireResist = effect(data, "fire_resist");
        if (fireResist > 0 && event.getSource().m_269533_(DamageTypeTags.f_268745_)) {
            // Reduction is capped at 90%. For example, 0.5 halves the damage, and 1.2 still leaves
            // 10%.
            event.setAmount((float) (event.getAmount() * (1 - Math.min(0.9, fireResist))));
        }
        // The End and Nether branches never both apply, and each reduction is capped at 95%.
        if (inEnd(sp)) {
            double fallRed = effect(data, "end_fall_reduce");
            if (fallRed > 0 && event.getSource().m_269533_(DamageTypeTags.f_268549_)) {
                event.setAmount((float) (event.getAmount() * (1 - Math.min(0.95, fallRed))));
            }
            double voidRed = effect(data, "end_void_reduce");
            if (voidRed > 0 && event.getSource().m_19385_().contains("outOfWorld")) {
                event.setAmount((float) (event.getAmount() * (1 - Math.min(0.95, voidRed))));
            }
        } else if (inNether(sp)) {
            double lavaRed = effect(data, "nether_lava_reduce");
            if (lavaRed > 0 && event.getSource().m_269533_(DamageTypeTags.f_268745_)
                    && event.getSource().m_19385_().contains("lava")) {
                event.setAmount((float) (event.getAmount() * (1 - Math.min(0.95, lavaRed))));
            }
            double nFireRed = effect(data, "nether_fire_reduce");
            // Splits on "lava" in the source string so a hit gets only one of the two nether
            // reductions.
            if (nFireRed > 0 && event.getSource().m_269533_(DamageTypeTags.f_268745_)
                    && !event.getSource().m_19385_().contains("lava")) {
                event.setAmount((float) (event.getAmount() * (1 - Math.min(0.95, nFireRed))));
            }
        }
        // EXTRA_ARMOR_CAP: 护甲值超过门槛时，按超出量提供额外减伤。
        if (HexConfig.EXTRA_ARMOR_CAP.get() > 0) {
            AttributeInstance armorAttr = sp.m_21051_(Attributes.f_22284_);
            if (armorAttr != null) {
                double armorVal = armorAttr.m_22135_();
                double threshold = HexConfig.EXTRA_ARMOR_THRESHOLD.get();
                if (armorVal > threshold) {
                    // For example, armor 25, threshold 20, 2 per point and cap 30 give min(0.30,
                    // 0.10) = 10% less damage.
                    double red = Math.min(HexConfig.EXTRA_ARMOR_CAP.get() * 0.01,
                            (armorVal - threshold) * HexConfig.EXTRA_ARMOR_PER_POINT.get() * 0.01);
                    if (red > 0) event.setAmount((float) (event.getAmount() * (1 - red)));
                }
            }
        }

        double guard = effect(data, "last_stand");
        // The divisor is floored at 1 to avoid dividing by zero. This applies below 30% of the
        // maximum.
        if (guard > 0 && sp.m_21223_() / Math.max(1f, sp.m_21233_()) < 0.3f) {
            event.setAmount((float) (event.getAmount() * (1 - guard)));
        }
        double ironbody = effect(data, "ironbody");
        // Only the part above 10% of the maximum is scaled. With max 20, a hit of 8 and ironbody
        // 0.5, the threshold is 2, the excess 6, and the result 8 - 3 = 5. Since the factor is
        // capped at 1, the hit never drops below the threshold.
        if (ironbody > 0 && event.getAmount() > sp.m_21233_() * 0.1f) {
            float excess = event.getAmount() - sp.m_21233_() * 0.1f;
            event.setAmount(event.getAmount() - excess * (float) Math.min(1.0, ironbody));
        }
        double arcane = effect(data, "arcane_shield");
        if (arcane > 0 && event.getSource().m_19385_().contains("magic")) {
            event.setAmount((float) (event.getAmount() * (1 - arcane)));
        }
        double defy = effect(data, "death_defy");
        // The check uses the amount after every reduction above. On success it cancels and
        // returns, skipping shield_low, stacking and retaliation.
        if (defy > 0 && event.getAmount() >= sp.m_21223_()
                && sp.m_217043_().m_188501_() < (float) defy) {
            event.setCanceled(true);
            sp.m_5634_(sp.m_21233_() * 0.3f);
            Packets.S2CTipMessage.sendTo(sp, Component.m_237115_("message.cyvalix.death_defy"), 0);
            return;
        }
        double lowShield = effect(data, "shield_low");
        if (lowShield > 0 && sp.m_21223_() / Math.max(1f, sp.m_21233_()) < 0.35f) {
            float cap = shieldCap(sp);
            float target = (float) Math.min(cap, lowShield);
            // Only raises the shield and never lowers an existing larger one.
            if (sp.m_6103_() < target) sp.m_7911_(target);
        }
        boolean hurtStacked = false;
        for (PlayerData.HexEntry e : data.getHexes()) {
            HextechDefinition sdef = HextechRegistry.get(e.id);
            if (sdef == null || sdef.stack == null || sdef.event == null) continue;
            // onKill stacks are excluded. The entry is created on first use, and each hit adds 1 +
            // stack_gain + stack_growth.
            if (!sdef.stack.onKill && sdef.event.contains("hurt_gain")) {
                if (data.getStack(sdef.stack.key) == null) {
                    data.putStack(new PlayerData.StackEntry(sdef.stack.key, sdef.stack.cap,
                            sdef.stack.combat, sdef.stack.decayDelay, sdef.stack.decayRate));
                }
                data.addStack(sdef.stack.key, 1.0
                        + effect(data, "stack_gain")
                        + effect(data, "stack_growth"),
                        stackCapMultiplier(data, (ServerLevel) sp.m_9236_()));
                PlayerData.StackEntry s = data.getStack(sdef.stack.key);
                if (s != null) {
                    Packets.S2CTipMessage.sendTo(sp,
                            Component.m_237110_("message.cyvalix.stack_named",
                                    Component.m_237115_("cyvalix.hextech." + e.id + ".name"), (int) s.value), 0);
                }
                hurtStacked = true;
            }
        }
        // 自叠: OnHurt 属性型
        boolean attrHurtStacked = false;
        double hurtMult = drakeMult(data);
        float stackChanceAmp = (float) effect(data, "stack_chance");
        boolean hurtStackDirty = false;
        for (PlayerData.HexEntry e : data.getHexes()) {
            HextechDefinition def = HextechRegistry.get(e.id);
            if (def == null || !def.selfStack) continue;
            if (!hasStackAttr3(def, "stack_attr_onhurt")) continue;
            // Each hex, and each equipment entry below, rolls its own chance.
            if (sp.m_217043_().m_188501_() < stackOnHitChance(def, stackChanceAmp)) {
                e.hurtStacks = safeStackAdd(e.hurtStacks, gainWithMult(hurtMult, sp.m_217043_()));
                hurtStackDirty = true;
                Packets.S2CTipMessage.sendTo(sp,
                        Component.m_237110_("message.cyvalix.stack_named",
                                Component.m_237115_("cyvalix.hextech." + e.id + ".name"), e.hurtStacks), 0);
                attrHurtStacked = true;
            }
        }
        // 自叠: 装备
        for (PlayerData.EquipEntry eq : data.getEquipment()) {
            HextechDefinition def = HextechRegistry.getEquip(eq.id);
            if (def == null) continue;
            if (!hasStackAttr3(def, "stack_attr_onhurt")) continue;
            if (sp.m_217043_().m_188501_() < stackOnHitChance(def, stackChanceAmp)) {
                eq.stacks = safeStackAdd(eq.stacks, gainWithMult(hurtMult, sp.m_217043_()));
                hurtStackDirty = true;
                Packets.S2CTipMessage.sendTo(sp,
                        Component.m_237110_("message.cyvalix.equip_stack_named",
                                Component.m_237115_("cyvalix.equip." + eq.id + ".name"), eq.stacks), 0);
                attrHurtStacked = true;
            }
        }
        // 叠层有变化时重新应用属性修改。
        if (hurtStackDirty) {
            data.applyModifiers(sp);
        }
        double thornFire = effect(data, "thorns_fire");
        if (thornFire > 0 && event.getSource().m_7640_() instanceof LivingEntity directAtk
                && directAtk == event.getSource().m_7639_() && directAtk != sp && directAtk.m_6084_()) {
            if (sp.m_217043_().m_188501_() < (float) Math.min(1.0, thornFire)) {
                directAtk.m_20254_(4);
                Packets.S2CTipMessage.sendTo(sp, Component.m_237115_("message.cyvalix.thorns_fire"), 0);
            }
        }
        // Sync happens once, however many entries stacked.
        if (hurtStacked || attrHurtStacked) {
            sync(sp);
        }
        double thornArmor = effect(data, "thorn_armor");
        // Keys on the direct entity, while thorns and counter use the causing entity. The
        // reflected amount is the final damage times a ratio capped at 1.
        if (thornArmor > 0 && event.getSource().m_7640_() instanceof LivingEntity ta && ta != sp && ta.m_6084_()) {
            ta.m_6469_(sp.m_269291_().m_269374_(sp), event.getAmount() * (float) Math.min(1.0, thornArmor));
        }
        double thorns = effect(data, "thorns");
        double counter = effect(data, "counter");
        // Returns early when neither retaliation effect is active.
        if (thorns <= 0 && counter <= 0) return;
        // 以攻击者为目标，直接造成伤害。
        if (event.getSource().m_7639_() instanceof LivingEntity attacker && attacker != sp && attacker.m_6084_()) {
            if (counter > 0 && sp.m_217043_().m_188501_() < (float) counter) {
                // 反击：等量回伤给攻击者。
                attacker.m_6469_(sp.m_269291_().m_269374_(sp), event.getAmount());
            }
            if (thorns > 0) {
                attacker.m_6469_(sp.m_269291_().m_269374_(sp), (float) thorns);
            }
        }
    }

    @SubscribeEvent
    public static void onJump(LivingEvent.LivingJumpEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        PlayerData data = ModCapabilities.get(sp);
        if (data == null) return;
        double boost = effect(data, "jump");
        // Adds boost to the vertical component only.
        if (boost > 0) sp.m_20256_(sp.m_20184_().m_82520_(0, boost, 0));
    }

    @SubscribeEvent
    public static void onBreakSpeed(PlayerEvent.BreakSpeed event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        PlayerData data = ModCapabilities.get(sp);
        if (data == null) return;
        double bonus = effect(data, "dig_speed");
        // The bonus is multiplicative: 0.5 gives 1.5 times the speed.
        if (bonus > 0) event.setNewSpeed((float) (event.getNewSpeed() * (1 + bonus)));
    }

    @SubscribeEvent
    public static void onPickupXp(PlayerXpEvent.PickupXp event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        PlayerData data = ModCapabilities.get(sp);
        if (data == null) return;
        double m = effect(data, "enchant_mending");
        if (m <= 0) return;
        ItemStack main = sp.m_21205_();
        if (main == null || main.m_41619_() || !main.m_41763_()) return;
        int dmg = main.m_41773_();
        if (dmg <= 0) return;
        // Repair is the orb value times m, truncated and at least 1. For example, an orb of 3 with
        // m 0.5 repairs 1. The event and the orb are left unchanged.
        int repair = Math.max(1, (int) (event.getOrb().m_20801_() * m));
        // Damage never goes below 0.
        main.m_41721_(Math.max(0, dmg - repair));
    }

    private static boolean isOreBlock(Block b) {
        try {
            String path = b.m_204297_().m_205785_().m_135782_().m_135815_();
            // An ore is any block whose path string ends in "_ore", or is "ancient_debris". Any
            // exception counts as not an ore.
            return path.endsWith("_ore") || path.equals("ancient_debris");
        } catch (Exception ignored) { return false; }
    }

    @SubscribeEvent
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        if (!(event.getPlayer() instanceof ServerPlayer sp)) return;
        PlayerData data = ModCapabilities.get(sp);
        if (data == null) return;
        double fortune = effect(data, "mining_fortune");
        double smelt = effect(data, "mining_smelt");
        double mxp = effect(data, "mining_xp");
        double luck = effect(data, "mining_luck");
        double magnet = effect(data, "mining_magnet");
        // While VEIN_BUSY is set, mining_vein counts as 0.
        double vein = VEIN_BUSY ? 0 : effect(data, "mining_vein");
        if (fortune <= 0 && smelt <= 0 && mxp <= 0 && luck <= 0 && magnet <= 0 && vein <= 0) return;
        BlockState state = event.getState();
        boolean ore = isOreBlock(state.m_60734_());
        // Non-ore blocks are recorded only when luck or mxp is positive.
        if (!ore && luck <= 0 && mxp <= 0) return;
        if (!(sp.m_9236_() instanceof ServerLevel slevel)) return;
        MINING_CTX.put(event.getPos().m_121878_(),
                new MiningCtx(sp, state, ore, fortune, smelt, luck, magnet, mxp,
                        vein, slevel.m_46467_()));
    }

    /**
     * Snapshot of the effect values and tick at break time. The prospected, expDone and veined
     * flags start false.
     */
    private static final class MiningCtx {
        final ServerPlayer player;
        final BlockState state;
        final boolean ore;
        final double fortune, smelt, luck, magnet, mxp, vein;
        final long tick;
        boolean prospected;
        boolean expDone;
        boolean veined;
        MiningCtx(ServerPlayer player, BlockState state, boolean ore,
                  double fortune, double smelt, double luck, double magnet, double mxp, double vein, long tick) {
            this.player = player;
            this.state = state;
            this.ore = ore;
            this.fortune = fortune;
            this.smelt = smelt;
            this.luck = luck;
            this.magnet = magnet;
            this.mxp = mxp;
            this.vein = vein;
            this.tick = tick;
        }
    }

}
