package com.cyvalix.event;
import com.cyvalix.Cyvalix;
import com.cyvalix.capability.ModCapabilities;
import com.cyvalix.capability.PlayerData;
import com.cyvalix.config.HexConfig;
import com.cyvalix.config.HexGameRules;
import com.cyvalix.hextech.HextechDefinition;
import com.cyvalix.hextech.HextechRegistry;
import com.cyvalix.hextech.HextechRoller;
import com.cyvalix.network.Packets;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Server-side death handling: it applies keep rules when a player dies and pays out hex kill
 * effects when a player kills a mob. Per-entity state lives in concurrent maps keyed by UUID, with
 * expiry times in wall-clock milliseconds.
 */
public class HextechEvents {

    private static final org.slf4j.Logger LOGGER = com.mojang.logging.LogUtils.getLogger();

    /** per-player last-kill timestamp (ms) */
    private static final Map<UUID, Long> LAST_KILL_STREAK = new ConcurrentHashMap<>();

    /** 连锁杀戮：player uuid -> expiry ms */
    private static final Map<UUID, Long> RAMPAGE_UNTIL = new ConcurrentHashMap<>();

    /** victim uuid → bleed instances (d[0] = damage) */
    private static final Map<UUID, java.util.List<double[]>> BLEEDS = new java.util.concurrent.ConcurrentHashMap<>();

    /** 收藏家：entity uuid → 处决状态到期时刻 (ms) */
    private static final Map<UUID, Long> EXEC_HIT_UNTIL = new ConcurrentHashMap<>();

    /**
     * Per-block mining snapshot. The stats and tick are fixed when it is built, while the three
     * flags are left mutable so each mining step can mark itself done once.
     */
    private static final class MiningCtx {
        final ServerPlayer player;
        final net.minecraft.world.level.block.state.BlockState state;
        final boolean ore;
        final double fortune, smelt, luck, magnet, mxp, vein;
        final long tick;
        boolean prospected, expDone, veined;

        MiningCtx(ServerPlayer p, net.minecraft.world.level.block.state.BlockState s,
                boolean ore, double f, double sm, double l, double mg, double mx, double vn, long tk) {
            this.player = p;
            this.state = s;
            this.ore = ore;
            this.fortune = f;
            this.smelt = sm;
            this.luck = l;
            this.magnet = mg;
            this.mxp = mx;
            this.vein = vn;
            this.tick = tk;
        }
    }

    /**
     * Player deaths return early after the keep handling, so only mob kills reach the reward
     * chain, and its steps run in the order shown.
     */
    @SubscribeEvent
    public static void onKill(LivingDeathEvent event) {
        net.minecraft.world.entity.LivingEntity victim = event.getEntity();

        // Player death: apply keep rules per resource type.
        if (victim instanceof ServerPlayer sp) {
            PlayerData data = ModCapabilities.get(sp);
            // With no capability data nothing is cleared, saved or synced.
            if (data == null)
                return;
            net.minecraft.world.level.GameRules gr = sp.m_284548_().m_46469_();
            // Dual-source keep: gamerule OR config both grant keep.
            boolean keepH = gr.m_46207_(HexGameRules.KEEP_HEXES) || HexConfig.KEEP_DEATH_HEXES.get();
            boolean keepF = gr.m_46207_(HexGameRules.KEEP_FORGES) || HexConfig.KEEP_DEATH_FORGES.get();
            boolean keepE = gr.m_46207_(HexGameRules.KEEP_EQUIPS) || HexConfig.KEEP_DEATH_EQUIPS.get();
            boolean keepC = gr.m_46207_(HexGameRules.KEEP_COINS) || HexConfig.KEEP_DEATH_COINS.get();
            Cyvalix.LOGGER.info(
                "[Cyvalix] 玩家 {} 死亡：gamerule={}/{}/{}/{} 客户端配置={}/{}/{}/{} → 实际保留={}/{}/{}/{}",
                sp.m_7755_().getString(),
                gr.m_46207_(HexGameRules.KEEP_HEXES), gr.m_46207_(HexGameRules.KEEP_FORGES),
                gr.m_46207_(HexGameRules.KEEP_EQUIPS), gr.m_46207_(HexGameRules.KEEP_COINS),
                HexConfig.KEEP_DEATH_HEXES.get(), HexConfig.KEEP_DEATH_FORGES.get(),
                HexConfig.KEEP_DEATH_EQUIPS.get(), HexConfig.KEEP_DEATH_COINS.get(),
                keepH, keepF, keepE, keepC);
            if (!keepH) data.getHexes().clear();
            if (!keepF) data.getForges().clear();
            if (!keepE) data.getEquipment().clear();
            if (!keepC) data.setCoins(0);
            // Combat stacks are cleared on every death, whatever the keep flags say.
            data.clearCombatStacks(); // 死亡时净化 cbt 栈
            // 把当前 data 快照写入 persistent data（两个键）
            try {
                // The snapshot is taken after the clears above, so both keys hold the post-death
                // state rather than the pre-death one. A serialization failure leaves persistent
                // data as it was and still syncs.
                net.minecraft.nbt.CompoundTag bak = data.serializeNBT();
                sp.getPersistentData().m_128365_("cyvalix_keep", bak);
                sp.getPersistentData().m_128365_("cyvalix_data", bak);
            } catch (Exception ignore) {}
            sync(sp);
            // A player victim never reaches the mob reward logic below.
            return;
        }
        net.minecraft.world.damagesource.DamageSource source = event.getSource();

        // Only Mob victims pay out. Other non-player deaths, or deaths with no resolvable player
        // killer, change nothing.
        if (victim instanceof net.minecraft.world.entity.Mob mob) {
            net.minecraft.server.level.ServerPlayer killer = resolveKiller(source);
            if (killer == null) {
                return;
            }
            PlayerData data = ModCapabilities.get(killer);
            if (data == null)
                return;

            // 金币奖励（含世界 hex 修正）
            int coins = rollCoins(mob, killer);
            // Each bonus multiplies the running total, not the base, and floors at each step, so
            // bonuses compound. For example 10 coins with coin_bonus 0.5 gives 15, then
            // nether_coin 0.2 adds floor(3) for 18. A negative world multiplier can push the total
            // to zero or below, which the coins > 0 check then skips.
            coins += (int) Math.floor(coins * effect(data, "coin_bonus"));
            if (inNether(killer))
                coins += (int) Math.floor(coins * effect(data, "nether_coin"));
            if (mob.m_9236_() instanceof net.minecraft.server.level.ServerLevel whLevel) {
                double whCoin = WorldHexEvents.coinMult(whLevel);
                if (whCoin != 0)
                    coins += (int) Math.floor(coins * whCoin);
                double whMob = WorldHexEvents.mobCoinBonus(whLevel, mob);
                if (whMob != 0)
                    coins += (int) Math.floor(coins * whMob);
                // The flat world bonus is added after every multiplier, so no percentage bonus
                // scales it.
                coins += (int) Math.floor(WorldHexEvents.coinFlat(whLevel));
            }
            if (coins > 0)
                data.addCoins(coins);

            // 击杀回血
            double heal = effect(data, "kill_heal");
            if (heal > 0)
                killer.m_5634_((float) heal);
            double tHeal = effect(data, "tacz_heal");
            // This heal applies only when the killing source passes isTaczSource.
            if (tHeal > 0 && isTaczSource(source))
                killer.m_5634_((float) tHeal);

            // drake_*：增益量*倍
            double dMult = drakeMult(data);
            boolean hasGainMult = dMult > 1.0;

            // drake_* 时按倍率预算一次 gain
            int gain = hasGainMult ? gainWithMult(dMult, killer.m_217043_()) : 1;
            boolean grew = false;

            // self-scaling hexes gain stacks on kill
            for (PlayerData.HexEntry e : data.getHexes()) {
                HextechDefinition def = HextechRegistry.get(e.id);
                // Only hexes marked selfStack that also carry a stack_attr attribute grow here.
                // Every other hex is left to the generic onKill bump.
                if (def == null || !def.selfStack || !hasStackAttr3(def, "stack_attr"))
                    continue;
                e.stacks = safeStackAdd(e.stacks, gain);
                grew = true;
                Packets.S2CTipMessage.sendTo(killer,
                        Component.m_237110_("message.cyvalix.stack_named",
                                Component.m_237115_("cyvalix.hextech." + e.id + ".name"), e.stacks), 0);
            }
            // dice_forge — 随机词条掷骰
            double dice = effect(data, "dice_forge");
            if (dice > 0 && killer.m_217043_().m_188501_() < (float) dice) {
                int t = HextechRegistry.randomTier();
                String stat = HextechRoller.rollForgeOne(t);
                int refund = data.addForge(stat, 1, t);
                if (refund > 0) {
                    data.addCoins(refund);
                    Packets.S2CTipMessage.sendTo(killer,
                            Component.m_237110_("message.cyvalix.forge_refund",
                                    Component.m_237115_("cyvalix.forge." + stat + ".name"), refund), 0);
                }
                Packets.S2CTipMessage.sendTo(killer,
                        Component.m_237115_("message.cyvalix.dice_forge"), 0);
                grew = true;
            }
            // Runs once for both self-stack growth and dice_forge, and before the generic stack
            // bump below.
            if (grew)
                data.applyModifiers(killer);

            // Generic onKill stack bump — works for ANY hex with stack.onKill=true, no hardcoded
            // ids.
            boolean killStacked = false;
            for (PlayerData.HexEntry e : data.getHexes()) {
                HextechDefinition sdef = HextechRegistry.get(e.id);
                if (sdef == null || sdef.stack == null || !sdef.stack.onKill)
                    continue;
                // The first kill creates the stack entry from the hex definition, so addStack
                // always has an entry to grow.
                if (data.getStack(sdef.stack.key) == null)
                    data.putStack(new PlayerData.StackEntry(
                            sdef.stack.key, sdef.stack.cap, sdef.stack.combat,
                            sdef.stack.decayDelay, sdef.stack.decayRate));
                // Gain per kill is the product of the drake multiplier (only when above 1), one
                // plus the world permanent-stack bonus, and, for non-combat stacks only,
                // PERMANENT_STACK_MULT. For example 2 × 1.5 × 1.5 gives 4.5.
                double g = 1.0;
                if (hasGainMult)
                    g *= dMult; // drake 倍乘
                // 世界 hex 永久栈增益
                if (killer.m_9236_() instanceof net.minecraft.server.level.ServerLevel whKL) {
                    g *= (1.0 + WorldHexEvents.permStackGainBonus(whKL));
                }
                // 永久栈倍率：非 cbt 栈×PERMANENT_STACK_MULT
                if (!sdef.stack.combat) {
                    g *= HexConfig.PERMANENT_STACK_MULT.get();
                }
                data.addStack(sdef.stack.key, g, 1.0);
                // 非 cbt 栈：超过 PERMANENT_STACK_CAP 时降至上限；cap=0→不封顶
                PlayerData.StackEntry s = data.getStack(sdef.stack.key);
                // The config cap is applied after addStack and only to non-combat stacks. Zero or
                // less disables it.
                int pCap = HexConfig.PERMANENT_STACK_CAP.get();
                if (pCap > 0 && !sdef.stack.combat && s != null && s.value > pCap)
                    s.value = pCap;
                if (s != null)
                    Packets.S2CTipMessage.sendTo(killer,
                            Component.m_237110_("message.cyvalix.stack_named",
                                    Component.m_237115_("cyvalix.hextech." + e.id + ".name"), (int) s.value), 0);
                killStacked = true;
            }

            // 流血扩散：目标死时把周围 2.5 格内的怪物也上流血 5 秒
            double spread = effect(data, "bleed_spread");
            if (spread > 0.0) {
                // Removing the entry consumes the victim's bleed list here. Only the strongest
                // instance spreads, scaled by (1 + spread), for 100 ticks. For example a max of 4
                // with spread 0.5 applies 6.
                java.util.List<double[]> insts = BLEEDS.remove(mob.m_20148_());
                if (insts != null && !insts.isEmpty()) {
                    double maxDmg = 0;
                    for (double[] d : insts)
                        maxDmg = Math.max(maxDmg, d[0]);
                    if (maxDmg > 0) {
                        for (net.minecraft.world.entity.LivingEntity other : killer.m_9236_()
                                .m_6443_(net.minecraft.world.entity.LivingEntity.class,
                                        mob.m_20191_().m_82400_(2.5),
                                        o -> o != killer && o != mob
                                                && o.m_6084_() && o instanceof net.minecraft.world.entity.monster.Monster)) {
                            applyBleed(other, (float) (maxDmg * (1.0 + spread)), 100);
                        }
                        Packets.S2CTipMessage.sendTo(killer,
                                Component.m_237115_("message.cyvalix.bleed_spread"), 0);
                    }
                }
            }
            if (killStacked)
                sync(killer);

            // 枪械弹药：击杀按比例补充
            double ammoBoost = 1.0;
            double ammo = effect(data, "tacz_ammo");
            if (ammo > 0 && restoreTaczAmmo(killer, ammo * ammoBoost))
                Packets.S2CTipMessage.sendTo(killer,
                        Component.m_237115_("message.cyvalix.tacz_ammo"), 0);
            double ammoFull = effect(data, "tacz_ammo_full");
            // The roll is made first, so ammo is restored only when the roll passes.
            if (ammoFull > 0 && killer.m_217043_().m_188501_() < (float) ammoFull
                    && restoreTaczAmmo(killer, Math.min(1.0, 1.0 * ammoBoost)))
                Packets.S2CTipMessage.sendTo(killer,
                        Component.m_237115_("message.cyvalix.tacz_ammo_full"), 0);

            // 连锁杀戮：击杀后开启 5 秒窗口
            double rampage = effect(data, "rampage");
            if (rampage > 0.0) {
                // Each kill restarts the window at 5 seconds of wall-clock time; it does not add
                // to time still left.
                RAMPAGE_UNTIL.put(killer.m_20148_(), System.currentTimeMillis() + 5000);
            }

            // 赏金：击杀体积大的怪（HP>=40）按 effect 给额外金币
            double bounty = effect(data, "bounty");
            if (bounty > 0 && mob.m_21233_() >= 40) {
                // Only mobs with max HP of at least 40 qualify, and those at 120 or more pay
                // double. For example bounty 3.7 on a 150 HP mob gives floor(7.4) = 7.
                int bonus = (int) Math.floor(bounty * (mob.m_21233_() >= 120 ? 2 : 1));
                if (bonus > 0) {
                    data.addCoins(bonus);
                    Packets.S2CTipMessage.sendTo(killer,
                            Component.m_237110_("message.cyvalix.bounty", bonus), 0);
                }
            }

            // 收藏家：处决状态未过期时击杀额外金币
            double collector = effect(data, "collector");
            if (collector > 0) {
                Long execHit = EXEC_HIT_UNTIL.get(mob.m_20148_());
                if (execHit != null && execHit > System.currentTimeMillis()) {
                    int bonus = (int) Math.floor(collector);
                    if (bonus > 0) {
                        data.addCoins(bonus);
                        Packets.S2CTipMessage.sendTo(killer,
                                Component.m_237110_("message.cyvalix.collector", bonus), 0);
                    }
                }
                // The mark is removed whether or not it had expired, but only when the killer has
                // collector.
                EXEC_HIT_UNTIL.remove(mob.m_20148_());
            }

            // 尸体爆炸：目标死亡位置 3 格内怪物中毒
            double corpse = effect(data, "corpse_explosion");
            if (corpse > 0) {
                // Amplifier is floor(corpse × 2) capped at 2, and duration is at least 20 ticks.
                // For example corpse 0.75 gives amplifier 1 for 45 ticks.
                int amp = (int) Math.min(2, Math.floor(corpse * 2));
                for (net.minecraft.world.entity.LivingEntity e2 : mob.m_9236_()
                        .m_6443_(net.minecraft.world.entity.LivingEntity.class,
                                mob.m_20191_().m_82400_(3.0),
                                e2 -> e2 != killer && e2 != mob
                                        && e2.m_6084_() && e2 instanceof net.minecraft.world.entity.monster.Monster)) {
                    e2.m_147207_(new net.minecraft.world.effect.MobEffectInstance(
                            net.minecraft.world.effect.MobEffects.f_19614_,
                            (int) Math.max(20, 60 * corpse), amp), killer);
                }
            }

            // 尸体燃烧：死于着火的怪对周围 3 格造成 MAXHP*0.25*cfg
            double fireChain = effect(data, "fire_chain");
            // Only a mob that is on fire as it dies splashes, for a quarter of its max HP times
            // fire_chain.
            if (fireChain > 0 && mob.m_6060_()) {
                splashAround(killer, mob, (float) (mob.m_21233_() * 0.25 * fireChain), 3.0);
            }

            // 烟火爆头：爆点爆炸（不破坏）
            double firework = effect(data, "firework");
            if (firework > 0) {
                net.minecraft.world.level.Level lvl = mob.m_9236_();
                // ExplosionInteraction.NONE keeps the blast from breaking blocks.
                lvl.m_255391_(null, mob.m_20185_(), mob.m_20186_(), mob.m_20189_(),
                        0.4f * (float) firework, false, net.minecraft.world.level.Level.ExplosionInteraction.NONE);
            }

            // 额外经验
            double xpDrop = effect(data, "xp_drop");
            if (xpDrop > 0) {
                // The base is 2 to 7 before scaling by xp_drop and flooring.
                int xp = 2 + killer.m_217043_().m_188503_(6);
                net.minecraft.world.entity.ExperienceOrb orb = new net.minecraft.world.entity.ExperienceOrb(
                        mob.m_9236_(), mob.m_20185_(), mob.m_20186_(), mob.m_20189_(),
                        (int) Math.floor(xp * xpDrop));
                mob.m_9236_().m_7967_(orb);
            }

            // 屠宰：击杀恢复饥饿/饱和
            double foodKill = effect(data, "food_on_kill");
            if (foodKill > 0) {
                killer.m_36324_().m_38707_(1 + (int) Math.round(foodKill), (float) foodKill);
                Packets.S2CTipMessage.sendTo(killer,
                        Component.m_237115_("message.cyvalix.food_kill"), 0);
            }

            // 药水发生器：击杀时给玩家加药水 BUFF
            double pStr = effect(data, "potion_strength");
            if (pStr > 0)
                applyTo(killer, net.minecraft.world.effect.MobEffects.f_19600_, (int) (pStr * 20), 0);
            double pSpd = effect(data, "potion_speed");
            if (pSpd > 0)
                applyTo(killer, net.minecraft.world.effect.MobEffects.f_19596_, (int) (pSpd * 20), 0);
            double pReg = effect(data, "potion_regen");
            if (pReg > 0)
                applyTo(killer, net.minecraft.world.effect.MobEffects.f_19605_, (int) (pReg * 20), 0);
            double loot = effect(data, "loot_bonus");
            if (loot > 0 && killer.m_217043_().m_188501_() < (float) loot) {
                int n = 1 + killer.m_217043_().m_188503_(2);
                mob.m_5552_(new net.minecraft.world.item.ItemStack(
                        net.minecraft.world.item.Items.f_42616_, n), 0.5f);
            }

            // 幸运药水：击杀随机一种 buff
            double pRand = effect(data, "potion_random");
            if (pRand > 0) {
                // nextInt(4) yields 0 to 3, so default covers case 3.
                net.minecraft.world.effect.MobEffect rand = switch (killer.m_217043_().m_188503_(4)) {
                    case 0 -> net.minecraft.world.effect.MobEffects.f_19596_;
                    case 1 -> net.minecraft.world.effect.MobEffects.f_19600_;
                    case 2 -> net.minecraft.world.effect.MobEffects.f_19605_;
                    default -> net.minecraft.world.effect.MobEffects.f_19603_;
                };
                applyTo(killer, rand, (int) (pRand * 20), 0);
                Packets.S2CTipMessage.sendTo(killer,
                        net.minecraft.network.chat.Component.m_237115_("message.cyvalix.potion_random"), 0);
            }

            // 黄金赌注：0.5 几率 +N 金 / -1 金
            double gamble = effect(data, "gold_gamble");
            if (gamble > 0) {
                // A win pays round(gamble) and a loss always costs exactly 1 coin. The tip shows
                // the absolute amount.
                int win = (killer.m_217043_().m_188501_() < 0.5f) ? (int) Math.round(gamble) : -1;
                data.addCoins(win);
                Packets.S2CTipMessage.sendTo(killer,
                        net.minecraft.network.chat.Component.m_237110_(
                                win >= 0 ? "message.cyvalix.gamble_win" : "message.cyvalix.gamble_lose",
                                Math.abs(win)), 0);
                sync(killer);
            }

            // 净化：清除一项负面
            double cleanse = effect(data, "cleanse");
            if (cleanse > 0) {
                // Collecting first keeps the removal out of the loop over the killer's active
                // effects.
                java.util.List<net.minecraft.world.effect.MobEffectInstance> neg = new java.util.ArrayList<>();
                for (net.minecraft.world.effect.MobEffectInstance ei : killer.m_21220_()) {
                    if (!ei.m_19544_().m_19486_())
                        neg.add(ei);
                }
                if (!neg.isEmpty()) {
                    killer.m_21195_(neg.get(killer.m_217043_().m_188503_(neg.size())).m_19544_());
                    Packets.S2CTipMessage.sendTo(killer,
                            net.minecraft.network.chat.Component.m_237115_("message.cyvalix.cleanse"), 0);
                }
            }

            // 幸运宝箱：按概率 min(1, N) 在玩家身边掉落 1..(1+N) 颗随机物品
            double rl = effect(data, "random_loot");
            // The chance is clamped to 1, so rl above 1 only raises the item count.
            if (rl > 0 && killer.m_217043_().m_188501_() < (float) Math.min(1.0, rl)) {
                net.minecraft.world.item.Item item = pickGiftItem(killer.m_217043_());
                if (item != null) {
                    // safety net: never drop an air-like item
                    if (isAirLike(item)) {
                        LOGGER.warn("[Cyvalix][Gift] skipped air-like item {}", net.minecraftforge.registries.ForgeRegistries.ITEMS.getKey(item));
                    } else {
                        // Count is 1 to 1 + round(rl). For example rl 1.6 rounds to 2, nextInt(3)
                        // gives 0..2, so 1 to 3 items.
                        int n = 1 + killer.m_217043_().m_188503_(1 + (int) Math.round(rl));
                        net.minecraft.world.item.ItemStack st = new net.minecraft.world.item.ItemStack(item, n);
                        net.minecraft.world.entity.item.ItemEntity ent = new net.minecraft.world.entity.item.ItemEntity(
                                killer.m_9236_(), killer.m_20185_(), killer.m_20186_() + 0.5, killer.m_20189_(), st);
                        ent.m_32010_(10);
                        ent.m_20242_(false);
                        killer.m_9236_().m_7967_(ent);
                        // log item id + final (possibly translated) hover name
                        try {
                            net.minecraft.resources.ResourceLocation rl2 = net.minecraftforge.registries.ForgeRegistries.ITEMS.getKey(item);
                            LOGGER.info("[Cyvalix][Gift] dropped {} x{} near {} (hoverName='{}')",
                                    rl2 == null ? "?" : rl2.toString(), n, killer.m_7755_().getString(), st.m_41786_().getString());
                        } catch (Exception ignored) {}
                        net.minecraft.network.chat.MutableComponent tipMsg = net.minecraft.network.chat.Component.m_237110_("message.cyvalix.random_loot", net.minecraft.network.chat.Component.m_237113_(st.m_41786_().getString()), n);
                        tipMsg.m_7220_(net.minecraft.network.chat.Component.m_237115_("message.cyvalix.random_loot_dropped"));
                        Packets.S2CTipMessage.sendTo(killer, tipMsg, 2);
                    }
                }
            }

            // The timestamp is recorded only for mob kills with a resolved player killer.
            LAST_KILL_STREAK.put(killer.m_20148_(), System.currentTimeMillis());
            sync(killer);
        }
    }

    /** Low-value item ids */
    private static final Set<String> LOW_VALUE_IDS = new java.util.HashSet<>();

    /** Vanilla ore → smelted product. */
    private static final Map<Item, Item> SMELT_MAP;

    private static final Item[] RARE_ORES;

    /** Vein-miner in flight? */
    private static boolean VEIN_BUSY;
    /** block pos (long) → MiningCtx */
    private static final Map<Long, MiningCtx> MINING_CTX;

    private static final Set<String> TICK_EFFECT_KEYS;
    private static final String[] AMMO_KEYS;
    private static final int AMMO_CAP = 9999;

}
