package com.cyvalix.event;
import com.cyvalix.capability.ModCapabilities;
import com.cyvalix.capability.PlayerData;
import com.cyvalix.config.HexConfig;
import com.cyvalix.hextech.HextechDefinition;
import com.cyvalix.hextech.HextechRegistry;
import com.cyvalix.link.StorageLink;
import com.cyvalix.network.Packets;
import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SmeltingRecipe;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class HextechEvents {

    /**
     * Maps killer UUID to mob type id to the wall-clock ms of the last kill of that type, for use
     * by rollCoins.
     */
    private static final Map<UUID, Map<String, Long>> LAST_KILLS = new ConcurrentHashMap<>();

    /** stand_power 当前充能层数（静止累计） */
    private static final Map<UUID, Integer> STAND_LAYERS = new ConcurrentHashMap<>();
    private static final Map<UUID, double[]> STAND_POS = new ConcurrentHashMap<>();

    /** 目标UUID -> 流血层列表 [每秒伤害, 剩余时长] */
    private static final Map<UUID, java.util.List<double[]>> BLEEDS = new ConcurrentHashMap<>();


    /** 印记：key 为被标记目标的 UUID */
    private static final Map<UUID, UUID> MARKS = new ConcurrentHashMap<>();

    /** bipod/strafe：上次玩家位置 + 上次位置真正变动的时刻 */
    private static final Map<UUID, double[]> LAST_POS = new ConcurrentHashMap<>();
    private static final Map<UUID, Long> LAST_MOVE = new ConcurrentHashMap<>();

    /** 战术换弹：上次观测的 TaCZ 弹药数 */
    private static final Map<UUID, Integer> LAST_TACZ_AMMO = new ConcurrentHashMap<>();
    /** 战术换弹：装填加速截止毫秒 */
    private static final Map<UUID, Long> RELOAD_UNTIL = new ConcurrentHashMap<>();

    /** 换闪：上次观测的主手物品 */
    private static final Map<UUID, Item> LAST_MAIN_HAND = new ConcurrentHashMap<>();
    /** 换闪：效果截止毫秒 */
    private static final Map<UUID, Long> SWAP_UNTIL = new ConcurrentHashMap<>();

    /** 满弹尽发：玩家 -> 累计命中数 */
    private static final Map<UUID, Integer> BAR_HITS = new ConcurrentHashMap<>();
    private static final Map<UUID, Long> BAR_LAST_HIT = new ConcurrentHashMap<>();

    /** tracking：玩家 -> (敌人UUID -> 追踪记录) */
    private static final Map<UUID, Map<UUID, long[]>> TACZ_TRACK = new ConcurrentHashMap<>();

    private static final Map<UUID, Long> CRIT_CHAIN_UNTIL = new ConcurrentHashMap<>();

    /** 升腾：玩家 -> 上次参与战斗的毫秒，连续累计次数 */
    private static final Map<UUID, Long> ASCEND_LAST = new ConcurrentHashMap<>();
    private static final Map<UUID, Integer> ASCEND_TICKS = new ConcurrentHashMap<>();

    /** 自动熔炼：物品 -> 熔炼产物映射表 */
    private static final Map<Item, Item> SMELT_MAP;

    /** 探矿可能额外掉落的稀有矿物 */
    private static final Item[] RARE_ORES;

    /** 连锁挖矿进行中 */
    private static boolean VEIN_BUSY;

    /** 方块位置 key -> 挖掘上下文 */
    private static final Map<Long, MiningCtx> MINING_CTX;

    /** onTick 每 tick 批量读取的效果键 */
    private static final Set<String> TICK_EFFECT_KEYS;

    /** 挖掘时记录的上下文，供随后生成的掉落物使用 */
    private static final class MiningCtx {
        final ServerPlayer player;
        final BlockState state;
        final boolean ore;
        final double fortune;
        final double smelt;
        final double luck;
        final double magnet;
        final double mxp;
        final double vein;
        /**
         * This is the game time of the mining, used for the 2-tick and 40-tick expiries.
         */
        final long tick;
        /**
         * These flags keep each per-block effect to once when several drops share a context.
         */
        boolean prospected;
        boolean expDone;
        boolean veined;

        MiningCtx(ServerPlayer player, BlockState state, boolean ore, double fortune, double smelt, double luck,
                double magnet, double mxp, double vein, long tick) {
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

    @SubscribeEvent
    public static void onItemEntityJoin(EntityJoinLevelEvent event) {
        if (!(event.getEntity() instanceof ItemEntity ie)) return;
        if (!(ie.m_9236_() instanceof ServerLevel slevel)) return;
        // This is a cheap exit for the common case where nothing was mined recently.
        if (MINING_CTX.isEmpty()) return;
        long posKey = ie.m_20183_().m_121878_();
        MiningCtx ctx = MINING_CTX.get(posKey);
        if (ctx == null) return;
        long now = slevel.m_46467_();
        // 上下文只对挖掘后 2 tick 内生成的掉落物有效
        if (now - ctx.tick > 2L) {
            MINING_CTX.remove(posKey);
            return;
        }
        ItemStack st = ie.m_32055_();
        if (st == null || st.m_41619_()) return;
        ServerPlayer sp = ctx.player;

        // 时运：矿石掉落数量按倍率放大（不超过堆叠上限）
        if (ctx.fortune > 0.0 && ctx.ore) {
            // Fractional fortune is truncated, so any value below 2 leaves the count unchanged.
            // With 2.7, a stack of 5 becomes 10.
            int mult = Math.max(1, (int) ctx.fortune);
            if (mult > 1) st.m_41764_(Math.min(st.m_41741_(), st.m_41613_() * mult));
        }
        // 自动熔炼：先查映射表，查不到再走熔炉配方
        if (ctx.smelt > 0.0 && ctx.ore) {
            Item smelted = SMELT_MAP.get(st.m_41720_());
            if (smelted == null) smelted = smeltByRecipe(slevel, st);
            if (smelted != null) {
                // Only the item and the count carry over to the smelted stack.
                st = new ItemStack(smelted, st.m_41613_());
                ie.m_32045_(st);
            }
        }
        // 磁吸：直接存入关联存储，存不下的部分留在地上
        if (ctx.magnet > 0.0) {
            // Unlike fortune and smelting, magnet has no ore check. If nothing was stored, the
            // item entity is left as it is.
            ItemStack remain = StorageLink.insert(sp, st);
            if (remain == null || remain.m_41619_()) {
                ie.m_146870_();
            } else if (remain.m_41613_() < st.m_41613_()) {
                ie.m_32045_(remain);
            }
        }
        // 探矿：非矿石方块按概率额外掉落一颗稀有矿物（每次挖掘只判定一次）
        if (ctx.luck > 0.0 && !ctx.ore && !ctx.prospected) {
            ctx.prospected = true;
            if (sp.m_217043_().m_188501_() < (float) ctx.luck) {
                // The random index needs RARE_ORES to hold at least one item.
                Block.m_49840_(slevel, ie.m_20183_(),
                        new ItemStack(RARE_ORES[sp.m_217043_().m_188503_(RARE_ORES.length)], 1));
            }
        }
        // 挖掘经验：每次挖掘生成一个经验球
        if (ctx.mxp > 0.0 && !ctx.expDone) {
            ctx.expDone = true;
            // The amount is floored with a minimum of one: 0.4 gives 1 and 2.9 gives 2.
            slevel.m_7967_(new ExperienceOrb(slevel, ie.m_20185_(), ie.m_20186_(), ie.m_20189_(),
                    Math.max(1, (int) Math.floor(ctx.mxp))));
        }
        // 连锁挖矿
        if (ctx.vein > 0.0 && ctx.ore && !ctx.veined) {
            // The flag is set before the chain starts, so drops that join while the chain is
            // breaking blocks cannot start a second chain from this context.
            ctx.veined = true;
            chainVein(sp, slevel, ie.m_20183_(), ctx.state);
        }
    }

    /** 连锁挖矿：从起点广度优先破坏相连的同种方块，最多 8 个；期间 VEIN_BUSY 置位 */
    private static void chainVein(ServerPlayer sp, ServerLevel slevel, BlockPos pos, BlockState state) {
        VEIN_BUSY = true;
        try {
            ArrayDeque<BlockPos> queue = new ArrayDeque<>();
            Set<Long> visited = new HashSet<>();
            queue.add(pos);
            visited.add(pos.m_121878_());
            int mined = 0;
            // The loop ends after 8 broken blocks or when no connected block of the same kind is
            // left.
            while (!queue.isEmpty() && mined < 8) {
                BlockPos cur = queue.poll();
                // The player already broke the start block, so it only seeds the neighbours and
                // never counts toward the limit of 8.
                if (!cur.equals(pos)) {
                    // A queued position is checked again here because its block may have changed
                    // since it was queued.
                    if (!slevel.m_8055_(cur).m_60713_(state.m_60734_())) continue;
                    sp.f_8941_.m_9280_(cur);
                    mined++;
                }
                for (Direction dir : Direction.values()) {
                    BlockPos nb = cur.m_121945_(dir);
                    // Positions are marked visited when queued, so each one is queued at most
                    // once. Only the six face neighbours are searched.
                    if (!visited.contains(nb.m_121878_()) && slevel.m_8055_(nb).m_60713_(state.m_60734_())) {
                        visited.add(nb.m_121878_());
                        queue.add(nb);
                    }
                }
            }
        } finally {
            VEIN_BUSY = false;
        }
    }

    /** 按熔炉配方查找熔炼产物，找不到返回 null */
    private static Item smeltByRecipe(ServerLevel level, ItemStack input) {
        try {
            SmeltingRecipe rec = level.m_7465_()
                    .m_44015_(RecipeType.f_44108_, new SimpleContainer(input), level).orElse(null);
            if (rec == null) return null;
            ItemStack out = rec.m_8043_(level.m_9598_());
            if (out == null || out.m_41619_()) return null;
            return out.m_41720_();
        } catch (Exception e) {
            // Any failure in the lookup counts as no result, so the drop keeps its original item.
            return null;
        }
    }

    @SubscribeEvent
    public static void onTick(TickEvent.PlayerTickEvent event) {
        // Only the END phase runs, so the body runs once per player tick.
        if (event.phase != TickEvent.Phase.END) return;
        if (event.player.m_9236_().f_46443_) return;
        if (!(event.player instanceof ServerPlayer sp)) return;
        PlayerData data = ModCapabilities.get(sp);
        if (data == null) return;

        // The mask runs this every 128 ticks. Contexts stamped more than 40 game ticks earlier are
        // removed.
        if ((sp.f_19797_ & 0x7F) == 0 && !MINING_CTX.isEmpty()) {
            // 挖掘上下文过期清理：2 秒前的挖掘上下文撤掉（ItemEntity 要么已现身要么被外部销毁）
            long gt = sp.m_9236_().m_46467_();
            MINING_CTX.entrySet().removeIf(e -> gt - e.getValue().tick > 40);
        }

        // 一次取出所有周期性效果值，后续 TaCZ/regen/ascend/stand_power 都从 eff 取
        UUID uid = sp.m_20148_();
        java.util.Map<String, Double> eff = effectBatch(data, TICK_EFFECT_KEYS);

        // TaCZ 被动效果：每 4 tick（~5Hz）扫描，足够响应移动/换弹、明显省开销
        if (sp.f_19797_ % 4 == 0) {
            double bipodEff = eff.getOrDefault("tacz_bipod", 0.0);
            double strafeEff = eff.getOrDefault("tacz_strafe", 0.0);
            double reloadEff = eff.getOrDefault("tacz_reload_haste", 0.0);
            double swapEff = eff.getOrDefault("tacz_swap_strike", 0.0);
            // These are wall-clock milliseconds, so the 4000 ms and 3000 ms windows run in real
            // time whatever the server tick rate.
            long now = System.currentTimeMillis();

            // bipod / strafe：移动判定。LAST_MOVE 只在位置真正变化时刷新
            if (bipodEff > 0.0 || strafeEff > 0.0) {
                Vec3 pos = sp.m_20182_();
                double[] last = LAST_POS.get(uid);
                if (last == null) {
                    LAST_POS.put(uid, new double[]{pos.f_82479_, pos.f_82480_, pos.f_82481_});
                    LAST_MOVE.put(uid, now);
                } else {
                    double dx = pos.f_82479_ - last[0], dy = pos.f_82480_ - last[1], dz = pos.f_82481_ - last[2];
                    if (dx * dx + dy * dy + dz * dz > 0.0009) { // >0.03 格 视为"在动"
                        LAST_POS.put(uid, new double[]{pos.f_82479_, pos.f_82480_, pos.f_82481_});
                        LAST_MOVE.put(uid, now);
                    }
                }
            } else {
                LAST_POS.remove(uid);
                LAST_MOVE.remove(uid);
            }

            // 战术换弹：弹药数 0→正
            if (reloadEff > 0.0) {
                int cur = currentTaczAmmo(sp);
                // The default of -1 means the first observation never triggers. Only a change from
                // exactly 0 to a positive count opens the window.
                int lastAmmo = LAST_TACZ_AMMO.getOrDefault(uid, -1);
                if (cur > 0 && lastAmmo == 0) RELOAD_UNTIL.put(uid, now + 4000L);
                LAST_TACZ_AMMO.put(uid, cur);
            } else {
                LAST_TACZ_AMMO.remove(uid);
                RELOAD_UNTIL.remove(uid);
            }

            // 换闪：主手物品发生变化
            if (swapEff > 0.0) {
                Item main = sp.m_21205_().m_41720_();
                Item lastItem = LAST_MAIN_HAND.get(uid);
                // The first observation never triggers. The comparison is by Item, so switching
                // between two stacks of the same item does not count.
                if (lastItem != null && lastItem != main) SWAP_UNTIL.put(uid, now + 3000L);
                LAST_MAIN_HAND.put(uid, main);
            } else {
                LAST_MAIN_HAND.remove(uid);
                SWAP_UNTIL.remove(uid);
            }

            // 满弹尽发：效果不在时清空
            if (eff.getOrDefault("tacz_barrage", 0.0) <= 0.0) {
                BAR_HITS.remove(uid);
                BAR_LAST_HIT.remove(uid);
            }
            // tracking：效果不在时清空
            if (eff.getOrDefault("tacz_tracking", 0.0) <= 0.0) {
                TACZ_TRACK.remove(uid);
            }
            // 连锁暴击：效果不在时清空
            if (eff.getOrDefault("tacz_crit_chain", 0.0) <= 0.0) CRIT_CHAIN_UNTIL.remove(uid);
        }

        // 逐周期触发的简单被动
        double regen = eff.getOrDefault("regen", 0.0);
        // Heals by the regen value once every 100 ticks.
        if (regen > 0 && sp.f_19797_ % 100 == 0) sp.m_5634_((float) regen);

        // ascend：距上次战斗不足 2 秒则每 tick 累计，否则清零
        double ascendEff = eff.getOrDefault("ascend", 0.0);
        if (ascendEff > 0) {
            Long lastCombat = ASCEND_LAST.get(uid);
            // ASCEND_TICKS counts ticks only while the last combat time is within 2000 ms, and any
            // longer gap resets it.
            if (lastCombat != null && System.currentTimeMillis() - lastCombat < 2000) {
                ASCEND_TICKS.merge(uid, 1, Integer::sum);
            } else {
                ASCEND_TICKS.remove(uid);
            }
        } else {
            ASCEND_TICKS.remove(uid);
        }

        // 替身能力：静止累计层数（每 20tick=1秒 检测一次位置）
        double standPow = eff.getOrDefault("stand_power", 0.0);
        if (standPow > 0) {
            if (sp.f_19797_ % 20 == 0) {
                Vec3 pos = sp.m_20182_();
                double[] sp0 = STAND_POS.get(uid);
                if (sp0 == null) { STAND_POS.put(uid, new double[]{pos.f_82479_, pos.f_82480_, pos.f_82481_}); }
                else {
                    double dx = pos.f_82479_ - sp0[0], dy = pos.f_82480_ - sp0[1], dz = pos.f_82481_ - sp0[2];
                    if (dx * dx + dy * dy + dz * dz > 0.0009) {
                        STAND_POS.put(uid, new double[]{pos.f_82479_, pos.f_82480_, pos.f_82481_});
                        STAND_LAYERS.put(uid, 0);
                    } else {
                        // Each still second adds round(standPow) layers, capped at 10. A value of
                        // 1.6 adds 2 and reaches 10 after five seconds, while 0.4 adds none. The
                        // first sample only records the position.
                        STAND_LAYERS.put(uid, Math.min(10, STAND_LAYERS.getOrDefault(uid, 0)
                                + (int) Math.round(standPow)));
                    }
                }
            }
        } else {
            STAND_LAYERS.remove(uid);
            STAND_POS.remove(uid);
        }

        // 每秒：堆叠衰减 + 流血结算 + 印记清理
        if (sp.f_19797_ % 20 == 0) {
            double decayBonus = (sp.m_9236_() instanceof net.minecraft.server.level.ServerLevel whLvl)
                    ? WorldHexEvents.combatStackDecayBonus(whLvl) : 0.0;
            // Stacks decay by 1 plus the world's combat decay bonus each second.
            data.tickStacks(1.0 + decayBonus);
            // 时限堆叠：每秒推进一次
            data.tickTimedStacks();

            // 流血：结算并移除过期层
            if (!BLEEDS.isEmpty()) {
                Iterator<Map.Entry<UUID, java.util.List<double[]>>> it = BLEEDS.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<UUID, java.util.List<double[]>> e = it.next();
                    // The target is looked up from this player's level. An entry whose target is
                    // not found there as a live LivingEntity is dropped with all its layers.
                    net.minecraft.world.entity.Entity ent = sp.m_284548_().m_8791_(e.getKey());
                    if (!(ent instanceof LivingEntity target) || target.m_213877_() || !target.m_6084_()) {
                        it.remove(); continue;
                    }
                    float total = 0;
                    // Damage is summed before the durations drop, so a layer still deals its full
                    // per-second damage on the pass that expires it. With layers [3, 30] and [2,
                    // 20], the target takes 5, the first layer is left at 10 and the second is
                    // removed.
                    for (double[] d : e.getValue()) { total = (float) (total + d[0]); d[1] -= 20; }
                    e.getValue().removeIf(d -> d[1] <= 0);
                    if (total > 0) target.m_6469_(sp.m_269291_().m_269425_(), total);
                    if (e.getValue().isEmpty()) it.remove();
                }
            }
            // 印记：目标消失则清理
            if (!MARKS.isEmpty()) {
                MARKS.entrySet().removeIf(en -> {
                    net.minecraft.world.entity.Entity t = sp.m_284548_().m_8791_(en.getKey());
                    return !(t instanceof LivingEntity livingT) || livingT.m_213877_() || !livingT.m_6084_();
                });
            }
        }

            // 每 5 秒：tick_gain 类堆叠自增并提示层数
            if (sp.f_19797_ % 100 == 0) {
                // 世界时限缩短倍率，用于计算堆叠时限
                double shortMult = sp.m_9236_() instanceof net.minecraft.server.level.ServerLevel whTL
                        ? WorldHexEvents.timedStackShort(whTL) : 0.0;
                boolean tickStacked = false;
                for (PlayerData.HexEntry e : data.getHexes()) {
                    HextechDefinition sdef = HextechRegistry.get(e.id);
                    if (sdef == null || sdef.stack == null || sdef.stack.onKill) continue;
                    // This is a substring match on the event string.
                    if (sdef.event.contains("tick_gain")) {
                        if (data.getStack(sdef.stack.key) == null) {
                            // defId 恒用 stack.key：同 key 的定义共享计数器
                            data.putStack(new PlayerData.StackEntry(sdef.stack.key, sdef.stack.cap,
                                    sdef.stack.combat, sdef.stack.decayDelay, sdef.stack.decayRate));
                        }
                        // tick_gain 同样接 stack_gain + stack_growth
                        data.addStack(sdef.stack.key, 1.0 + effect(data, "stack_gain") + effect(data, "stack_growth"), stackCapMultiplier(data, (net.minecraft.server.level.ServerLevel) sp.m_9236_()));
                        // 每次叠层都刷新时限
                        PlayerData.StackEntry s = data.getStack(sdef.stack.key);
                        if (s != null) {
                            s.timedTicks = data.timedBaseTicks(shortMult);
                            Packets.S2CTipMessage.sendTo(sp, Component.m_237110_("message.cyvalix.stack_named",
                                    Component.m_237115_("cyvalix.hextech." + e.id + ".name"),
                                    (int) s.value), 0);
                        }
                        tickStacked = true;
                    }
                }
                // The sync happens once after the loop, and only when some stack changed.
                if (tickStacked) sync(sp);
            }

            // 护盾折算（每 2 秒）：目标护盾值 = min(shieldCap, 层数 × 折算率)
            if (sp.f_19797_ % 40 == 0) {
                for (PlayerData.HexEntry e : data.getHexes()) {
                    HextechDefinition sdef = HextechRegistry.get(e.id);
                    if (sdef == null || sdef.stack == null) continue;
                    if (!sdef.event.contains("shield_gain")) continue;
                    PlayerData.StackEntry s = data.getStack(sdef.stack.key);
                    if (s == null || s.value <= 0) continue;
                    // 层数不超过永久堆叠上限（配置未设时按玩家与世界计算）
                    int pCapSh = HexConfig.PERMANENT_STACK_CAP.get();
                    // A configured cap of zero or less means the cap is worked out per player and
                    // world.
                    if (pCapSh <= 0) pCapSh = permanentStackCapFor(data, (net.minecraft.server.level.ServerLevel) sp.m_9236_());
                    double liveSh = Math.min(s.value, pCapSh);
                    // 累加本 hex 的 shield_gain 率 × 等级
                    double per = 0;
                    String[] parts = sdef.event.split(",");
                    for (String p : parts) {
                        int ci = p.indexOf(':');
                        if (ci > 0 && p.substring(0, ci).equals("shield_gain")) {
                            // Each shield_gain entry in the comma-separated event adds its rate
                            // times the hex level, and entries with unparsable rates are skipped.
                            // For example, shield_gain:0.5 at level 2 with 6 layers gives 6,
                            // limited by shieldCap.
                            try { per += Double.parseDouble(p.substring(ci + 1)) * e.level; } catch (Exception ignored) {}
                        }
                    }
                    // The negated test also skips a NaN rate.
                    if (!(per > 0)) continue;
                    float cap = shieldCap(sp);
                    float target = (float) Math.min(cap, liveSh * per);
                    // The shield is only ever raised here, so with several shield hexes the
                    // largest target wins.
                    if (sp.m_6103_() < target) {
                        sp.m_7911_(target);
                    }
                }
            }
        }

    /** 金币数量：按生物血量分档（普通怪 / 精英 / Boss），在配置区间内随机 */
    private static int rollCoins(Mob mob, ServerPlayer killer) {
        double hp = mob.m_21233_();
        int min, max;
        // The tiers go by max health: 120 or more, then 40 or more, then everything else.
        if (hp >= 120) {          // Boss
            min = HexConfig.COIN_BOSS_MIN.get();
            max = HexConfig.COIN_BOSS_MAX.get();
        } else if (hp >= 40) {    // 精英
            min = HexConfig.COIN_ELITE_MIN.get();
            max = HexConfig.COIN_ELITE_MAX.get();
        } else {                  // 普通怪
            min = HexConfig.COIN_MIN.get();
            max = HexConfig.COIN_MAX.get();
        }
        // The range is min to max inclusive. The max(1, ...) keeps the bound positive when max is
        // below min, which gives exactly min.
        int coins = min + killer.m_217043_().m_188503_(Math.max(1, max - min + 1));
        // 防刷（anti-farm）：同一类目标在窗口秒数内被同一玩家再次击杀时，金币按配置系数衰减
        int window = HexConfig.ANTI_FARM_WINDOW_SEC.get();
        if (window > 0) {
            String type = mob.m_6095_().m_20675_();
            long now = System.currentTimeMillis();
            var m = LAST_KILLS.computeIfAbsent(killer.m_20148_(), k -> new ConcurrentHashMap<>());
            Long last = m.get(type);
            // The timestamp is refreshed on every kill, decayed or not, so steady farming of one
            // type keeps the decay in force.
            m.put(type, now);
            // The entry just written is never removed here. Other types expire 30 s after their
            // window ends.
            m.entrySet().removeIf(e -> now - e.getValue() > window * 1000L + 30000); // 顺手清旧条目
            if (last != null && now - last < window * 1000L) {
                // For example, 7 coins with a decay of 0.5 become 3.
                coins = (int) Math.max(0, Math.floor(coins * HexConfig.ANTI_FARM_DECAY.get()));
            }
        }
        return coins;
    }
}
