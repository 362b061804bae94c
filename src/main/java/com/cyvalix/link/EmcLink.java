/*
 * Reaches ProjectE only through reflection, so no ProjectE types are referenced at compile time.
 * getEMCValue prices stacks, and knowledgeFor fetches a player's knowledge provider, which
 * getPlayerEMC reads and spendPlayerEMC debits. onDrops turns a kill's drops into coins credited
 * through PlayerData, and onDamage raises damage based on the EMC of the held stack; coinsForEMC
 * exposes the configured coin rate with an emc_bargain bonus. Every reflective step catches
 * Throwable, so a missing ProjectE gives neutral results (0, -1, null or false) instead of errors.
 */
package com.cyvalix.link;

import com.cyvalix.capability.ModCapabilities;
import com.cyvalix.capability.PlayerData;
import com.cyvalix.config.HexConfig;
import com.cyvalix.event.HextechEvents;
import com.mojang.logging.LogUtils;

import java.lang.reflect.Method;
import java.math.BigInteger;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * ProjectE 联动。
 * <p>
 * 全部通过 ProjectE 反射 API 取值（ProjectEAPI.getEMCProxy().getValue(stack)），
 * 不硬依赖 ProjectE 编译期 API。掉落物转炼铜币 / EMC 富裕加伤 / 玩家 EMC 读取与扣除。
 * </p>
 */
public final class EmcLink {

    /**
     * Guards init so the handlers are registered on the event bus only once.
     */
    private static boolean registered = false;

    /** EMC 富裕：每 {@link #EMC_WEALTH_STEP} EMC 加 1%（封顶 +20%，再 ×词条强度）。 */
    private static final long EMC_WEALTH_STEP = 2000L;

    private EmcLink() {}

    public static void init() {
        if (registered) return;
        registered = true;
        MinecraftForge.EVENT_BUS.register(EmcLink.class);
        LogUtils.getLogger().info("Cyvalix: ProjectE 等价交换联动已挂载（EMC A+C）");
    }

    // ---------------------------------------------------------------- 反射取 EMC ----

    /**
     * 反射取 ItemStack 的 EMC（经 {@code ProjectEAPI.getEMCProxy().getValue(ItemStack)}）。
     * 空物品或失败返回 0。
     */
    public static long getEMCValue(ItemStack stack) {
        // A result that is not a Number, a missing ProjectE class and any thrown error all give 0,
        // so callers cannot tell an unpriced item from a failure.
        if (stack == null || stack.m_41619_()) return 0L;
        try {
            Class<?> api = Class.forName("moze_intel.projecte.api.ProjectEAPI");
            Method getProxy = api.getMethod("getEMCProxy");
            Object proxy = getProxy.invoke(null);
            Method getValue = proxy.getClass().getMethod("getValue", ItemStack.class);
            Object value = getValue.invoke(proxy, stack);
            return value instanceof Number n ? n.longValue() : 0L;
        } catch (Throwable t) {
            return 0L;
        }
    }

    /**
     * 反射取 ServerPlayer 的 EMC 储量（KnowledgeProvider → getEmc()）。
     * 无法取得知识库或失败返回 -1。
     */
    public static long getPlayerEMC(ServerPlayer sp) {
        // -1 means no knowledge provider or a failed call, which keeps it apart from a real
        // balance of 0. A non-positive BigInteger balance reads as 0, and one beyond the long range as
        // Long.MAX_VALUE.
        Object kp = knowledgeFor(sp);
        if (kp == null) return -1L;
        try {
            Object v = kp.getClass().getMethod("getEmc").invoke(kp);
            if (v instanceof BigInteger b) return b.signum() > 0 ? b.min(BigInteger.valueOf(Long.MAX_VALUE)).longValue() : 0L;
            return v instanceof Number n ? n.longValue() : 0L;
        } catch (Throwable t) {
            return -1L;
        }
    }

    /** 获取玩家的 KnowledgeProvider，失败返回 null。 */
    private static Object knowledgeFor(ServerPlayer sp) {
        // Looks the provider up by the player's UUID. null covers both a null player and any
        // reflective failure, and both callers treat it as no EMC access.
        if (sp == null) return null;
        try {
            Class<?> api = Class.forName("moze_intel.projecte.api.ProjectEAPI");
            Method getProxy = api.getMethod("getTransmutationProxy");
            Object proxy = getProxy.invoke(null);
            Method getKp = proxy.getClass().getMethod("getKnowledgeProviderFor", UUID.class);
            return getKp.invoke(proxy, sp.m_20148_());
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * 扣除玩家 EMC 并同步到客户端。
     * 余额不足、数量非正或反射失败时返回 false。
     */
    public static boolean spendPlayerEMC(ServerPlayer sp, long amount) {
        Object kp = knowledgeFor(sp);
        // Checked before the balance is read, so zero or negative amounts never reach setEmc.
        if (kp == null || amount <= 0) return false;
        try {
            Object v = kp.getClass().getMethod("getEmc").invoke(kp);
            // A balance that is not a BigInteger counts as zero, so the spend then fails for any
            // positive amount.
            BigInteger emc = v instanceof BigInteger b ? b : BigInteger.ZERO;
            BigInteger need = BigInteger.valueOf(amount);
            // For example, a balance of 500 with amount 600 returns false and leaves the balance
            // as it was, while amount 200 stores 300.
            if (emc.compareTo(need) < 0) return false;
            BigInteger rest = emc.subtract(need);
            // The new balance is written with setEmc before syncEmc sends it to the player.
            kp.getClass().getMethod("setEmc", BigInteger.class).invoke(kp, rest);
            kp.getClass().getMethod("syncEmc", ServerPlayer.class).invoke(kp, sp);
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    // ------------------------------------------------------------- 同步事件计算 ----

    /**
     * 计算 EMC 转换为铜币的数量。
     * <p>emc_bargain 词条按 (1 + min(5, 效果值)) 放大折算币额。</p>
     */
    public static int coinsForEMC(ServerPlayer sp, long emc) {
        // The rate is floored at 1, so a zero or negative config never divides by zero. For
        // example, EMC 1000, rate 10 and bargain 0.5 give floor(1000 / 10 * 1.5) = 150 coins.
        if (emc <= 0) return 0;
        double rate = Math.max(1.0, HexConfig.EMC_COIN_RATE.get());
        PlayerData data = ModCapabilities.get(sp);
        double bonus = (data == null) ? 0 : HextechEvents.effect(data, "emc_bargain");
        double mult = 1.0 + Math.min(5.0, bonus);
        return (int) Math.floor(emc / rate * mult);
    }

    /** 便捷：取玩家的词条效果值，无数据时为 0。 */
    private static double eff(ServerPlayer sp, String key) {
        PlayerData data = ModCapabilities.get(sp);
        return (data == null) ? 0 : HextechEvents.effect(data, key);
    }

    // ---------------------------------------------------------------- emc_transmute ----
    /** 每玩家转化计数（每 5 次转一次铜币双倍）。 */
    private static final Map<UUID, Integer> EMC_CONVERT = new ConcurrentHashMap<>();

    /**
     * emc_transmute · 转炼大师：击杀掉落的物品按 EMC 价值折算铜币（比例 ratio，封顶 100%），
     * 掉落物本身保留。
     */
    @SubscribeEvent
    public static void onDrops(LivingDropsEvent event) {
        // Credits the player reported as the source entity. The drops stay in the event's list,
        // and only coins are added.
        if (!(event.getSource().m_7639_() instanceof ServerPlayer sp)) return;
        double ratio = eff(sp, "emc_transmute");
        if (ratio <= 0) return;
        long total = 0;
        for (ItemEntity ie : event.getDrops()) {
            if (ie == null || ie.m_32055_().m_41619_()) continue;
            // Each stack adds its per-item EMC times the count from m_41613_; three items worth 64
            // each add 192.
            total += getEMCValue(ie.m_32055_()) * ie.m_32055_().m_41613_();
        }
        if (total <= 0) return;
        // A ratio above 1 is capped at 1. A total of 5000 with ratio 0.4 and rate 100 gives
        // floor(5000 * 0.4 / 100) = 20 coins, and totals too small to reach one coin stop here
        // without touching the counter.
        int coins = (int) Math.floor(total * Math.min(1.0, ratio) / Math.max(1.0, HexConfig.EMC_COIN_RATE.get()));
        if (coins <= 0) return;
        // class_emc_double：每第 5 次转化铜币双倍
        if (eff(sp, "class_emc_double") > 0) {
            // Only conversions that produce at least one coin advance the counter: calls one to
            // four store 1 to 4, and the fifth doubles the coins and stores 0.
            int count = EMC_CONVERT.getOrDefault(sp.m_20148_(), 0) + 1;
            if (count >= 5) { coins *= 2; count = 0; }
            EMC_CONVERT.put(sp.m_20148_(), count);
        }
        PlayerData data = ModCapabilities.get(sp);
        // With no PlayerData for the player, the coins are not credited anywhere.
        if (data != null) data.addCoins(coins);
    }

    // ---------------------------------------------------------------- emc_wealth ----
    /** emc_wealth · EMC富裕：主手 EMC 价值 ≥ 阈值时，每 2000 EMC 攻击伤害 +1%（封顶 +20%，×词条强度）。 */
    @SubscribeEvent
    public static void onDamage(LivingDamageEvent event) {
        // Applies to any damaged entity, not only mobs, whenever a ServerPlayer is the source
        // entity and emc_wealth is positive.
        if (!(event.getSource().m_7639_() instanceof ServerPlayer sp)) return;
        double power = eff(sp, "emc_wealth");
        if (power <= 0) return;
        long emc = getEMCValue(sp.m_21205_());
        // Below one step no bonus applies. Because emc / EMC_WEALTH_STEP is long division, 5999
        // EMC counts as 2 steps, a 0.02 bonus before power.
        if (emc < EMC_WEALTH_STEP) return;
        // The 0.20 cap is reached at 40000 EMC, and power then scales it: power 1.5 with 40000 EMC
        // gives 0.30, so 10 damage becomes 13.
        double bonus = Math.min(0.20, (emc / EMC_WEALTH_STEP) * 0.01) * power;
        if (bonus > 0) event.setAmount(event.getAmount() * (float) (1.0 + bonus));
    }
}
