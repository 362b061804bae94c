package com.cyvalix.event;

import com.cyvalix.capability.PlayerData;
import com.cyvalix.client.ClientDataStore;
import com.cyvalix.config.HexConfig;
import com.cyvalix.hextech.ComboRegistry;
import com.cyvalix.hextech.HextechDefinition;
import com.cyvalix.hextech.HextechRegistry;
import com.mojang.logging.LogUtils;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;

import org.slf4j.Logger;

public class HextechEvents {

    private static final Logger LOGGER = LogUtils.getLogger();

    /** 玩家 → 击杀键 → 时间。 */
    private static final java.util.Map<UUID, java.util.Map<String, Long>> LAST_KILLS = new java.util.concurrent.ConcurrentHashMap<>();

    private static final java.util.Map<UUID, Long> LAST_KILL_STREAK = new java.util.concurrent.ConcurrentHashMap<>();

    private static final java.util.Map<UUID, Long> RAMPAGE_UNTIL = new java.util.concurrent.ConcurrentHashMap<>();

    private static final java.util.Map<UUID, Integer> STAND_LAYERS = new java.util.concurrent.ConcurrentHashMap<>();
    private static final java.util.Map<UUID, double[]> STAND_POS = new java.util.concurrent.ConcurrentHashMap<>();
    private static volatile boolean EXTRA_BUSY = false;

    /** 流血标记：每个目标当前挂着的持续流血列表 {dmgPerTick, ticks}。 */
    private static final java.util.Map<UUID, java.util.List<double[]>> BLEEDS = new java.util.concurrent.ConcurrentHashMap<>();

    /** 引爆标记：目标 → 挂标记的玩家 id。 */
    private static final java.util.Map<UUID, UUID> MARKS = new java.util.concurrent.ConcurrentHashMap<>();

    private static final java.util.Map<UUID, Integer> COMBO_COUNT = new java.util.concurrent.ConcurrentHashMap<>();

    private static final java.util.Map<UUID, Long> VENGE_UNTIL = new java.util.concurrent.ConcurrentHashMap<>();

    private static final java.util.Map<UUID, Long> STEADY_UNTIL = new java.util.concurrent.ConcurrentHashMap<>();

    private static final java.util.Map<UUID, Long> EXEC_HIT_UNTIL = new java.util.concurrent.ConcurrentHashMap<>();

    private static final java.util.Map<UUID, Long> LAST_HURT = new java.util.concurrent.ConcurrentHashMap<>();

    /** 移动判定缓存（上次位置 / 上次移动时刻）。 */
    private static final java.util.Map<UUID, double[]> LAST_POS = new java.util.concurrent.ConcurrentHashMap<>();
    private static final java.util.Map<UUID, Long> LAST_MOVE = new java.util.concurrent.ConcurrentHashMap<>();

    private static final java.util.Map<UUID, Integer> LAST_TACZ_AMMO = new java.util.concurrent.ConcurrentHashMap<>();
    private static final java.util.Map<UUID, Long> RELOAD_UNTIL = new java.util.concurrent.ConcurrentHashMap<>();
    private static final java.util.Map<UUID, net.minecraft.world.item.Item> LAST_MAIN_HAND = new java.util.concurrent.ConcurrentHashMap<>();
    private static final java.util.Map<UUID, Long> SWAP_UNTIL = new java.util.concurrent.ConcurrentHashMap<>();

    private static final java.util.Map<UUID, Integer> BAR_HITS = new java.util.concurrent.ConcurrentHashMap<>();
    private static final java.util.Map<UUID, Long> BAR_LAST_HIT = new java.util.concurrent.ConcurrentHashMap<>();
    private static final java.util.Map<UUID, java.util.Map<UUID, long[]>> TACZ_TRACK = new java.util.concurrent.ConcurrentHashMap<>();

    private static final java.util.Map<UUID, Long> CRIT_CHAIN_UNTIL = new java.util.concurrent.ConcurrentHashMap<>();

    private static final java.util.Set<UUID> MULTI_BUSY = java.util.concurrent.ConcurrentHashMap.newKeySet();

    private static final java.util.Map<UUID, Long> CHAIN_UNTIL = new java.util.concurrent.ConcurrentHashMap<>();

    private static final java.util.Map<UUID, Long> ASCEND_LAST = new java.util.concurrent.ConcurrentHashMap<>();
    private static final java.util.Map<UUID, Integer> ASCEND_TICKS = new java.util.concurrent.ConcurrentHashMap<>();

    /** 对目标挂一层持续流血 {dmgPerTick, ticks}。 */
    private static void applyBleed(LivingEntity target, float dmgPerTick, int ticks) {
        // Non-positive damage, null targets and removed targets are ignored. The tick count is not
        // checked.
        if (dmgPerTick <= 0 || target == null || target.m_213877_()) return;
        // Each call adds a separate entry, so repeated bleeds on one target stack rather than
        // refresh. A copy-on-write list keeps iteration stable while new entries are added.
        BLEEDS.computeIfAbsent(target.m_20148_(), k -> new java.util.concurrent.CopyOnWriteArrayList<>())
              .add(new double[]{dmgPerTick, ticks});
    }

    /** 给目标挂引爆标记（记下挂标记的玩家）。 */
    private static void applyMark(ServerPlayer sp, LivingEntity target) {
        if (target == null || target.m_213877_()) return;
        // A later mark replaces the earlier one, so the last player to mark a target is recorded.
        MARKS.put(target.m_20148_(), sp.m_20148_());
    }

    public static float stackOnHitChance(HextechDefinition def) {
        return stackOnHitChance(def, 0.0F);
    }

    /** 命中叠层概率：取效果表中首个合法的 chance:值（0~1），默认 0.25，再加放大量并封顶 1。 */
    public static float stackOnHitChance(HextechDefinition def, float chanceAmp) {
        float base = 0.25F;
        if (def != null && def.event != null) {
            for (String token : eventTokens(def.event)) {
                int ci = token.indexOf(':');
                if (ci > 0 && token.substring(0, ci).equals("chance")) {
                    try {
                        float v = Float.parseFloat(token.substring(ci + 1));
                        // Only values in (0, 1] are accepted. Out-of-range or unparseable chance
                        // tokens are skipped and the scan moves on to the next one.
                        if (v > 0.0F && v <= 1.0F) {
                            base = v;
                            break;
                        }
                    } catch (Exception e) {
                        // 无法解析的数值忽略
                    }
                }
            }
        }
        // chanceAmp is added after the table value, and only the top is capped at 1.
        return Math.min(1.0F, base + chanceAmp);
    }

    /** 是否声明了 key:属性:值 形式且属性键合法的叠层属性。 */
    public static boolean hasStackAttr3(HextechDefinition def, String key) {
        if (def != null && def.event != null && !def.event.isEmpty()) {
            String prefix = key + ":";
            for (String token : eventTokens(def.event)) {
                if (token.startsWith(prefix)) {
                    // A second colon is required after the attribute name, so "stack_attr:name"
                    // with no value does not count.
                    int ci = token.indexOf(':', prefix.length());
                    if (ci > 0 && PlayerData.isValidStackAttrKey(token.substring(prefix.length(), ci))) {
                        return true;
                    }
                }
            }
            return false;
        }
        return false;
    }

    public static boolean hasAnyStackAttr3(HextechDefinition def) {
        return hasStackAttr3(def, "stack_attr") || hasStackAttr3(def, "stack_attr_onhit")
                || hasStackAttr3(def, "stack_attr_onhurt") || hasScionKey(def);
    }

    /** 首个带 stackGainMult 的海克斯按其等级给出叠层倍率。 */
    public static double drakeMult(PlayerData data) {
        if (data == null) {
            return 1.0;
        }
        for (PlayerData.HexEntry e : data.getHexes()) {
            HextechDefinition ddef = HextechRegistry.get(e.id);
            if (ddef != null && ddef.stackGainMult) {
                // Only the first hex with stackGainMult counts; any later ones are ignored. For
                // example, config 0.5 at level 2 gives 2.0.
                return 1.0 + HexConfig.STACK_DRAKE_MULT.get() * e.level;
            }
        }
        return 1.0;
    }

    public static double stackGainMult(PlayerData data) {
        // The two keys add together. stack_gain 0.2 with stack_growth 0.3 gives 1.5.
        return 1.0 + effect(data, "stack_gain") + effect(data, "stack_growth");
    }

    /** 整数部分必得，小数部分按概率多得 1。 */
    private static int gainWithMult(double mult, RandomSource rng) {
        if (mult <= 0.0) {
            return 0;
        }
        int base = (int) Math.floor(mult);
        double frac = mult - base;
        // The whole part is always granted and the fraction adds one more by chance. For example,
        // mult 2.3 gives 2, plus 1 when the random draw is below 0.3.
        return base + (rng.m_188501_() < frac ? 1 : 0);
    }

    /** 叠层相加，溢出时饱和到 Integer.MAX_VALUE。 */
    private static int safeStackAdd(int cur, int add) {
        if (cur >= Integer.MAX_VALUE) {
            return Integer.MAX_VALUE;
        }
        // The sum is done in long so it cannot wrap. cur = MAX−5 with add = 10 gives MAX. Only the
        // upper end is clamped.
        long v = (long) cur + add;
        return (int) Math.min(v, Integer.MAX_VALUE);
    }

    /** 汇总海克斯、组合、装备与锻造对某效果键的总值。 */
    public static double effect(PlayerData data, String effect) {
        if (data == null) {
            return 0.0;
        }
        // The key is mapped to its current name here so equipment and forge tokens match it too.
        // The hex sum maps it again, which leaves it unchanged.
        if ("goldmine".equals(effect)) {
            effect = "coin_bonus";
        } else if ("scholar".equals(effect)) {
            effect = "xp_bonus";
        }
        double sum = effect(data.getHexes(), effect);
        for (PlayerData.EquipEntry eq : data.getEquipment()) {
            HextechDefinition def = HextechRegistry.getEquip(eq.id);
            if (def != null && def.event != null && !def.event.isEmpty()) {
                for (String token : eventTokens(def.event)) {
                    int ci = token.indexOf(':');
                    if (ci > 0 && token.substring(0, ci).equals(effect)) {
                        try {
                            // Equipment values are parsed directly rather than through the value
                            // cache. A token that fails to parse adds nothing.
                            sum += Double.parseDouble(token.substring(ci + 1)) * eq.level;
                        } catch (Exception e) {
                            // 无法解析的数值忽略
                        }
                    }
                }
            }
        }
        for (PlayerData.ForgeEntry f : data.getForges()) {
            String ev = HextechRegistry.forgeEventKey(f.stat);
            if (ev != null && ev.equals(effect)) {
                // Any exception from the forge lookup skips just that entry.
                try {
                    double per = HextechRegistry.forgeMod(f.stat).perLevel;
                    sum += per * f.level * forgeTierMult(f);
                } catch (Exception e) {
                    // 锻造项无效时跳过
                }
            }
        }
        return sum;
    }

    /** 汇总海克斯与组合对某效果键的总值；服端查不到定义时退回客户端缓存。 */
    public static double effect(List<PlayerData.HexEntry> hexes, String effect) {
        double sum = 0.0;
        effect = normalizeEffect(effect);
        for (PlayerData.HexEntry e : hexes) {
            HextechDefinition def = HextechRegistry.get(e.id);
            if (def == null) {
                try {
                    def = ClientDataStore.hexDef(e.id);
                } catch (Throwable clientError) {
                    // 专用服无客户端类
                }
            }
            if (def != null && def.event != null && !def.event.isEmpty()) {
                for (String token : eventTokens(def.event)) {
                    int ci = token.indexOf(':');
                    if (ci > 0 && token.substring(0, ci).equals(effect)) {
                        sum += tokenValue(token, ci) * e.level;
                    }
                }
            }
        }
        // The owned set is built only when at least one combo exists, and then only once per call.
        Set<String> owned = null;
        for (ComboRegistry.ResolvedCombo rc : ComboRegistry.resolvedAll()) {
            if (owned == null) {
                owned = new HashSet<>();
                for (PlayerData.HexEntry he : hexes) {
                    owned.add(he.id);
                }
            }
            int tier = ComboRegistry.tierOf(rc, owned);
            // 满档（棱彩）按 prismaticMult 放大
            double mult = tier >= rc.tierCounts().length ? rc.prismaticMult() : 1.0;
            // effects() and values() are indexed by tier, so both must be at least as long as the
            // highest tier that tierOf can return.
            for (int t = 0; t < tier; t++) {
                if (rc.effects()[t].equals(effect)) {
                    sum += rc.values()[t] * mult;
                }
            }
        }
        return sum;
    }

    /** 旧效果名映射到现用键。 */
    private static String normalizeEffect(String key) {
        if ("goldmine".equals(key)) {
            return "coin_bonus";
        }
        if ("scholar".equals(key)) {
            return "xp_bonus";
        }
        return key;
    }

    /** 一次遍历汇总多个效果键（键先规范化，结果按原键返回）。 */
    public static Map<String, Double> effectBatch(List<PlayerData.HexEntry> hexes, Collection<String> keys) {
        Map<String, Double> out = new HashMap<>();
        if (hexes != null && keys != null && !keys.isEmpty()) {
            Map<String, List<String>> byNorm = new HashMap<>();
            for (String k : keys) {
                if (k == null) {
                    continue;
                }
                // Every non-null requested key appears in the result, at 0 when nothing
                // contributes.
                out.putIfAbsent(k, 0.0);
                // Several requested names can map to one current key, for example goldmine and
                // coin_bonus. Each of them receives the full sum.
                byNorm.computeIfAbsent(normalizeEffect(k), x -> new ArrayList<>()).add(k);
            }
            for (PlayerData.HexEntry e : hexes) {
                HextechDefinition def = HextechRegistry.get(e.id);
                if (def == null) {
                    try {
                        def = ClientDataStore.hexDef(e.id);
                    } catch (Throwable clientError) {
                        // 专用服无客户端类
                    }
                }
                if (def != null && def.event != null && !def.event.isEmpty()) {
                    for (String token : eventTokens(def.event)) {
                        int ci = token.indexOf(':');
                        if (ci > 0) {
                            List<String> origs = byNorm.get(token.substring(0, ci));
                            if (origs != null) {
                                double v = tokenValue(token, ci);
                                // Zero or unparseable values are skipped rather than merged.
                                if (v != 0.0) {
                                    for (String o : origs) {
                                        out.merge(o, v * e.level, Double::sum);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            Set<String> owned = null;
            for (ComboRegistry.ResolvedCombo rc : ComboRegistry.resolvedAll()) {
                if (owned == null) {
                    owned = new HashSet<>();
                    for (PlayerData.HexEntry he : hexes) {
                        owned.add(he.id);
                    }
                }
                int tier = ComboRegistry.tierOf(rc, owned);
                double mult = tier >= rc.tierCounts().length ? rc.prismaticMult() : 1.0;
                for (int t = 0; t < tier; t++) {
                    List<String> origs = byNorm.get(rc.effects()[t]);
                    if (origs != null) {
                        for (String o : origs) {
                            out.merge(o, rc.values()[t] * mult, Double::sum);
                        }
                    }
                }
            }
            return out;
        }
        return out;
    }

    private static final String[] EMPTY_TOKENS = new String[0];
    /**
     * This cache is keyed by the whole effect string and is never cleared. The returned array is
     * shared by all callers and must not be modified.
     */
    private static final ConcurrentHashMap<String, String[]> EVENT_TOKEN_CACHE = new ConcurrentHashMap<>();

    /** 效果表按逗号切分，结果缓存。 */
    private static String[] eventTokens(String ev) {
        if (ev != null && !ev.isEmpty()) {
            String[] t = EVENT_TOKEN_CACHE.get(ev);
            // Two threads may split the same string at once. putIfAbsent keeps the first array,
            // and both arrays hold the same tokens.
            if (t == null) {
                // Tokens are not trimmed, so a space after a comma becomes part of the next key,
                // and that key then matches no lookup.
                t = ev.split(",");
                EVENT_TOKEN_CACHE.putIfAbsent(ev, t);
            }
            return t;
        }
        return EMPTY_TOKENS;
    }

    private static final ConcurrentHashMap<String, Double> TOKEN_VALUE_CACHE = new ConcurrentHashMap<>();
    private static List<Item> GIFT_POOL;
    private static boolean GIFT_POOL_LOW_FILTER;

    /** 解析 key:值 中冒号后的数值（缓存；无法解析时为 0 且不缓存）。 */
    private static double tokenValue(String token, int colonIndex) {
        Double cached = TOKEN_VALUE_CACHE.get(token);
        if (cached != null) {
            return cached;
        }
        double v;
        try {
            v = Double.parseDouble(token.substring(colonIndex + 1));
        } catch (Exception ex) {
            return 0.0;
        }
        // Only values that parse are cached, so a token that fails to parse is parsed again on
        // every call and counts as 0.
        TOKEN_VALUE_CACHE.putIfAbsent(token, v);
        return v;
    }

    public static double tokenValueOf(HextechDefinition def, String key) {
        if (def != null && def.event != null && !def.event.isEmpty() && key != null) {
            double sum = 0.0;
            String prefix = key + ":";
            for (String token : eventTokens(def.event)) {
                if (token.startsWith(prefix)) {
                    try {
                        // Unlike the other sums, this path trims the value, so "key: 2" parses.
                        // The key part is still matched untrimmed.
                        sum += Double.parseDouble(token.substring(prefix.length()).trim());
                    } catch (Exception e) {
                        // 无法解析的数值忽略
                    }
                }
            }
            return sum;
        }
        return 0.0;
    }

    public static boolean declaresKey(HextechDefinition def, String key) {
        if (def != null && def.event != null && !def.event.isEmpty() && key != null) {
            String prefix = key + ":";
            for (String token : eventTokens(def.event)) {
                if (token.startsWith(prefix)) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /** 一次遍历汇总多个效果键（海克斯、组合、装备与锻造；键不做规范化）。 */
    public static Map<String, Double> effectBatch(PlayerData data, Collection<String> keys) {
        Map<String, Double> out = new HashMap<>();
        if (data != null && keys != null && !keys.isEmpty()) {
            for (String k : keys) {
                // Keys are matched exactly, so an old name such as goldmine here only picks up
                // tokens written with that same name.
                out.put(k, 0.0);
            }
            for (PlayerData.HexEntry e : data.getHexes()) {
                HextechDefinition def = HextechRegistry.get(e.id);
                if (def == null) {
                    try {
                        def = ClientDataStore.hexDef(e.id);
                    } catch (Throwable clientError) {
                        // 专用服无客户端类
                    }
                }
                if (def != null && def.event != null && !def.event.isEmpty()) {
                    for (String token : eventTokens(def.event)) {
                        int ci = token.indexOf(':');
                        if (ci > 0) {
                            String key = token.substring(0, ci);
                            if (out.containsKey(key)) {
                                double v = tokenValue(token, ci);
                                if (v != 0.0) {
                                    out.merge(key, v * e.level, Double::sum);
                                }
                            }
                        }
                    }
                }
            }
            Set<String> ownedBatch = null;
            for (ComboRegistry.ResolvedCombo rc : ComboRegistry.resolvedAll()) {
                if (ownedBatch == null) {
                    ownedBatch = new HashSet<>();
                    for (PlayerData.HexEntry he : data.getHexes()) {
                        ownedBatch.add(he.id);
                    }
                }
                int tier = ComboRegistry.tierOf(rc, ownedBatch);
                double mult = tier >= rc.tierCounts().length ? rc.prismaticMult() : 1.0;
                for (int t = 0; t < tier; t++) {
                    if (out.containsKey(rc.effects()[t])) {
                        out.merge(rc.effects()[t], rc.values()[t] * mult, Double::sum);
                    }
                }
            }
            for (PlayerData.EquipEntry eq : data.getEquipment()) {
                HextechDefinition def = HextechRegistry.getEquip(eq.id);
                if (def != null && def.event != null && !def.event.isEmpty()) {
                    for (String token : eventTokens(def.event)) {
                        int ci = token.indexOf(':');
                        if (ci > 0) {
                            String key = token.substring(0, ci);
                            if (out.containsKey(key)) {
                                double ev = tokenValue(token, ci);
                                if (ev != 0.0) {
                                    out.merge(key, ev * eq.level, Double::sum);
                                }
                            }
                        }
                    }
                }
            }
            for (PlayerData.ForgeEntry f : data.getForges()) {
                String ev = HextechRegistry.forgeEventKey(f.stat);
                if (ev != null && out.containsKey(ev)) {
                    try {
                        double per = HextechRegistry.forgeMod(f.stat).perLevel;
                        out.merge(ev, per * f.level * forgeTierMult(f), Double::sum);
                    } catch (Exception e) {
                        // 锻造项无效时跳过
                    }
                }
            }
            return out;
        }
        return out;
    }

    /** 是否同时持有全部给定海克斯。 */
    public static boolean hasCombo(PlayerData data, String... ids) {
        if (data == null) {
            return false;
        }
        Set<String> owned = new HashSet<>();
        for (PlayerData.HexEntry e : data.getHexes()) {
            owned.add(e.id);
        }
        // With no ids given, the result is true.
        for (String id : ids) {
            if (!owned.contains(id)) {
                return false;
            }
        }
        return true;
    }

    public static int countStackHexes(PlayerData data) {
        if (data == null) {
            return 0;
        }
        int n = 0;
        for (PlayerData.HexEntry e : data.getHexes()) {
            if (ComboRegistry.STACK_HEXES.contains(e.id)) {
                n++;
            }
        }
        return n;
    }

    public static float executeCapFor(PlayerData data) {
        float base = HexConfig.EXECUTE_CAP.get().floatValue();
        if (data == null) {
            return base;
        }
        Set<String> owned = new HashSet<>();
        for (PlayerData.HexEntry e : data.getHexes()) {
            owned.add(e.id);
        }
        return executeCapFor(owned);
    }

    /** 处决上限：持有破限海克斯时改用破限配置（未配置时 0.4）。 */
    public static float executeCapFor(Set<String> owned) {
        float base = HexConfig.EXECUTE_CAP.get().floatValue();
        if (owned == null) {
            return base;
        }
        if (owned.contains("hex_execute_breach")) {
            double brk = HexConfig.EXECUTE_CAP_BREAK.get();
            // A non-positive break value falls back to 0.4.
            return (float) (brk > 0.0 ? brk : 0.4);
        }
        return base;
    }

    /** 护盾上限：开启封顶时为最大生命值，否则不设限。 */
    public static float shieldCap(LivingEntity e) {
        if (e == null) {
            return 0.0F;
        }
        // When the config flag is off, the cap is Float.MAX_VALUE, so shields are effectively
        // unlimited.
        return HexConfig.SHIELD_CAP.get() ? e.m_21233_() : Float.MAX_VALUE;
    }

    /** 叠层上限：默认 200，叠层源组合按档位取值（值 ≤0 表示无上限）。 */
    public static int stackCapFor(PlayerData data) {
        if (data == null) {
            return 200;
        }
        int tier = stackSourceTierOf(data);
        if (tier <= 0) {
            return 200;
        }
        double[] vals = ComboRegistry.STACK_SOURCE.values();
        if (tier > vals.length) {
            tier = vals.length;
        }
        // Tier 1 reads index 0, and tiers above the table length reuse the last entry. A value of
        // 150.4 rounds to a cap of 150.
        double v = vals[tier - 1];
        if (v <= 0.0) {
            return Integer.MAX_VALUE;
        }
        return (int) Math.round(v);
    }

    private static int stackSourceTierOf(PlayerData data) {
        ComboRegistry.ResolvedCombo rsc = ComboRegistry.resolvedStackSource();
        if (rsc == null) {
            return 0;
        }
        Set<String> owned = new HashSet<>();
        for (PlayerData.HexEntry e : data.getHexes()) {
            owned.add(e.id);
        }
        return ComboRegistry.tierOf(rsc, owned);
    }

    /** 永久叠层上限：基础上限 × (1 + 效果与世界加成) × 叠层海克斯数量加成（2 个 1.2，4 个 1.4）。 */
    public static int permanentStackCapFor(PlayerData data, ServerLevel level) {
        int base = stackCapFor(data);
        // A cap of Integer.MAX_VALUE already means unlimited, so it is returned as is and never
        // multiplied.
        if (base != Integer.MAX_VALUE && data != null && level != null) {
            double bonus = 1.0 + effect(data, "stack_cap") + WorldHexEvents.combatStackCapBonus(level);
            int n = countStackHexes(data);
            // Four or more stack hexes give ×1.4, two or three give ×1.2, and fewer give ×1.
            double combo = n >= 4 ? 1.4 : n >= 2 ? 1.2 : 1.0;
            double v = base * bonus * combo;
            // The negated test also catches NaN, not just zero or negative products, so a bad
            // config value or effect sum falls back to the unscaled cap.
            if (!(v > 0.0)) {
                return base;
            }
            // The range is checked before the cast so a huge product saturates at
            // Integer.MAX_VALUE. For example, base 200 with bonus 1.5 and three stack hexes gives
            // 200 × 1.5 × 1.2 = 360.
            return v >= Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) v;
        }
        return base;
    }
}
