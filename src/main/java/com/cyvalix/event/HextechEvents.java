/*
 * Turns each player's hexes, combos, equipment and forges into gameplay on the server. It pays
 * coin, heal and stack rewards on kills, scales damage and fires on-hit procs when a player deals
 * damage, reduces or reflects damage when a player is hurt, adds mining bonuses and periodic tick
 * effects, and buffs hostile mobs at spawn. Most handlers read the player's PlayerData capability
 * and ask effect(...) for a named key; that sum comes from "key:value" tokens in definition event
 * strings, scaled by level, plus combo tiers, equipment and forges. Short-lived state sits in
 * static UUID-keyed maps shared between handlers, so one handler opens a window (for example
 * RAMPAGE_UNTIL on a kill) that another reads. State reaches the client through sync, which also
 * refreshes the serialized copy in persistent data that the login, load and clone handlers fall
 * back on.
 */
package com.cyvalix.event;

import com.cyvalix.Cyvalix;
import com.cyvalix.capability.ModCapabilities;
import com.cyvalix.capability.PlayerData;
import com.cyvalix.client.ClientDataStore;
import com.cyvalix.config.HexConfig;
import com.cyvalix.config.HexGameRules;
import com.cyvalix.data.EquipmentDataLoader;
import com.cyvalix.data.HexDataLoader;
import com.cyvalix.data.WorldHexDataLoader;
import com.cyvalix.dlc.DlcManager;
import com.cyvalix.hextech.ComboRegistry;
import com.cyvalix.hextech.HextechDefinition;
import com.cyvalix.hextech.HextechRegistry;
import com.cyvalix.hextech.HextechRoller;
import com.cyvalix.link.StorageLink;
import com.cyvalix.network.PacketHandler;
import com.cyvalix.network.Packets;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.DiggerItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.TridentItem;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SmeltingRecipe;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingEquipmentChangeEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingExperienceDropEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerXpEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.registries.ForgeRegistries;

import org.slf4j.Logger;

/**
 * Server-side hex effects as static Forge handlers.
 * <p>Death handling: it applies keep rules when a player dies and pays out hex kill effects when a
 * player kills a mob. Per-entity state lives in concurrent maps keyed by UUID, with expiry times in
 * wall-clock milliseconds (System.currentTimeMillis), so windows run on wall-clock time, not game
 * ticks.
 * <p>Hex effects on hostile mobs and the killer's loot and XP bonuses.
 * <p>Keeping each player's hex data across login, save and load, death and dimension change, plus
 * helpers that refill TACZ gun ammo.
 */
public class HextechEvents {

    /**
     * Used for the gift drop log lines and the TACZ ammo debug lines. Death, login and clone
     * messages go through Cyvalix.LOGGER instead.
     */
    private static final Logger LOGGER = LogUtils.getLogger();

    /** 玩家 → 击杀键 → 时间。 */
    private static final java.util.Map<UUID, java.util.Map<String, Long>> LAST_KILLS = new java.util.concurrent.ConcurrentHashMap<>();

    /**
     * Wall-clock time of each player's last Mob kill, stamped at the end of onKill for every such
     * kill. onDamageDealt applies kill_streak while fewer than 3000 ms have passed since this
     * stamp.
     */
    private static final java.util.Map<UUID, Long> LAST_KILL_STREAK = new java.util.concurrent.ConcurrentHashMap<>();

    /**
     * Expiry time in ms of the rampage window. A kill with a positive rampage value sets it to now
     * + 5000, and onDamageDealt multiplies damage by 1 + rampage while the current time is still
     * before it.
     */
    private static final java.util.Map<UUID, Long> RAMPAGE_UNTIL = new java.util.concurrent.ConcurrentHashMap<>();

    /**
     * Layers built by standing still under stand_power, capped at 10 and reset to 0 when the
     * player moves. Each layer adds 1% to outgoing damage, so 7 layers multiply it by 1.07.
     */
    private static final java.util.Map<UUID, Integer> STAND_LAYERS = new java.util.concurrent.ConcurrentHashMap<>();
    /**
     * Position recorded at the last once-per-second stand_power check. It is compared with the
     * current position using a squared-distance threshold of 0.0009, which is 0.03 blocks.
     */
    private static final java.util.Map<UUID, double[]> STAND_POS = new java.util.concurrent.ConcurrentHashMap<>();
    /**
     * Set by extraDamage, splashAround and chainLightning only for the length of their own damage
     * call. The nested damage event that follows then returns early from onDamageDealt instead of
     * reapplying every multiplier and proc. It is one flag shared by all players, not one per
     * player.
     */
    private static volatile boolean EXTRA_BUSY = false;

    /** 流血标记：每个目标当前挂着的持续流血列表 {dmgPerTick, ticks}。 */
    private static final java.util.Map<UUID, java.util.List<double[]>> BLEEDS = new java.util.concurrent.ConcurrentHashMap<>();

    /** 引爆标记：目标 → 挂标记的玩家 id。 */
    private static final java.util.Map<UUID, UUID> MARKS = new java.util.concurrent.ConcurrentHashMap<>();

    /**
     * Per-player hit counter for combo_crit. The 4th counted hit gets the crit multiplier and
     * resets the count to 0, and the entry is removed on any hit made without combo_crit.
     */
    private static final java.util.Map<UUID, Integer> COMBO_COUNT = new java.util.concurrent.ConcurrentHashMap<>();

    /**
     * Set for 5000 ms whenever the player is hurt while owning vengeance. The first damaging hit
     * inside that window gets the bonus and removes the entry, so one hurt grants at most one
     * boosted hit.
     */
    private static final java.util.Map<UUID, Long> VENGE_UNTIL = new java.util.concurrent.ConcurrentHashMap<>();

    /**
     * Window for tacz_steady. Each gun hit pushes it 4000 ms ahead, and a hit only gets the bonus
     * when it lands before the previous expiry, so the first hit of a burst never does.
     */
    private static final java.util.Map<UUID, Long> STEADY_UNTIL = new java.util.concurrent.ConcurrentHashMap<>();

    /**
     * Keyed by the target, not the player. A hit below the execute threshold by a player with
     * collector opens a 1500 ms window, and a kill inside that window pays the collector coins in
     * onKill.
     */
    private static final java.util.Map<UUID, Long> EXEC_HIT_UNTIL = new java.util.concurrent.ConcurrentHashMap<>();

    /**
     * Last hurt time per player for opening_forge. The buff is only granted when more than 30000
     * ms have passed since this time, and the time is updated on every hurt while the effect is
     * owned.
     */
    private static final java.util.Map<UUID, Long> LAST_HURT = new java.util.concurrent.ConcurrentHashMap<>();

    /** 移动判定缓存（上次位置 / 上次移动时刻）。 */
    private static final java.util.Map<UUID, double[]> LAST_POS = new java.util.concurrent.ConcurrentHashMap<>();
    /**
     * Time of the last real position change, refreshed by onTick only while tacz_bipod or
     * tacz_strafe is active. Bipod needs at least 1000 ms since this time and strafe needs less,
     * so the two never apply to the same hit. With no entry, the default 0 makes the gap huge and
     * counts the player as standing still.
     */
    private static final java.util.Map<UUID, Long> LAST_MOVE = new java.util.concurrent.ConcurrentHashMap<>();

    /**
     * Ammo count seen at the previous 4-tick scan. A change from exactly 0 to a positive count is
     * read as a reload and opens RELOAD_UNTIL for 4000 ms.
     */
    private static final java.util.Map<UUID, Integer> LAST_TACZ_AMMO = new java.util.concurrent.ConcurrentHashMap<>();
    private static final java.util.Map<UUID, Long> RELOAD_UNTIL = new java.util.concurrent.ConcurrentHashMap<>();
    /**
     * Main-hand item seen at the previous 4-tick scan. Any change of item opens SWAP_UNTIL for
     * 3000 ms, which tacz_swap_strike reads.
     */
    private static final java.util.Map<UUID, net.minecraft.world.item.Item> LAST_MAIN_HAND = new java.util.concurrent.ConcurrentHashMap<>();
    private static final java.util.Map<UUID, Long> SWAP_UNTIL = new java.util.concurrent.ConcurrentHashMap<>();

    /**
     * Hit count for tacz_barrage. It grows by one per hit landing within 1500 ms of BAR_LAST_HIT
     * and is capped at 15; a longer gap restarts it at 1.
     */
    private static final java.util.Map<UUID, Integer> BAR_HITS = new java.util.concurrent.ConcurrentHashMap<>();
    private static final java.util.Map<UUID, Long> BAR_LAST_HIT = new java.util.concurrent.ConcurrentHashMap<>();
    /**
     * Per player, per target {hit count, last hit ms} for tacz_tracking. The count grows to at
     * most 5 while hits on the same target stay under 5000 ms apart.
     */
    private static final java.util.Map<UUID, java.util.Map<UUID, long[]>> TACZ_TRACK = new java.util.concurrent.ConcurrentHashMap<>();

    /**
     * After a gun crit with tacz_crit_chain, the next 3000 ms add the tacz_crit_chain value to the
     * gun crit chance. Each new crit restarts the window.
     */
    private static final java.util.Map<UUID, Long> CRIT_CHAIN_UNTIL = new java.util.concurrent.ConcurrentHashMap<>();

    /**
     * Players whose extra tacz_double_shot or tacz_multi_shot hit is being dealt right now.
     * onDamageDealt returns at once for them, so the repeat hit is neither multiplied again nor
     * repeated again.
     */
    private static final java.util.Set<UUID> MULTI_BUSY = java.util.concurrent.ConcurrentHashMap.newKeySet();

    /**
     * Cooldown expiry for chain_lightning, set to now + 1000 each time it fires.
     */
    private static final java.util.Map<UUID, Long> CHAIN_UNTIL = new java.util.concurrent.ConcurrentHashMap<>();

    /**
     * Last time the player dealt or took damage. onTick adds one to ASCEND_TICKS each tick while
     * this is under 2000 ms old and clears them otherwise; ascend needs 160 counted ticks.
     */
    private static final java.util.Map<UUID, Long> ASCEND_LAST = new java.util.concurrent.ConcurrentHashMap<>();
    private static final java.util.Map<UUID, Integer> ASCEND_TICKS = new java.util.concurrent.ConcurrentHashMap<>();

    /** 对目标挂一层持续流血 {dmgPerTick, ticks}。 */
    private static void applyBleed(LivingEntity target, float dmgPerTick, int ticks) {
        // Damage of 0 or less, a null target or a removed target adds nothing. Each call appends
        // its own {dmgPerTick, ticks} entry, so repeated hits stack separate bleeds rather than
        // refresh one.
        if (dmgPerTick <= 0 || target == null || target.m_213877_()) return;
        // The copy-on-write list lets onTick iterate it and call removeIf while hits add new
        // entries. Once per second the tick sums the first values of all entries into one hit and
        // subtracts 20 from each second value, so ticks = 100 deals its value five times.
        BLEEDS.computeIfAbsent(target.m_20148_(), k -> new java.util.concurrent.CopyOnWriteArrayList<>())
              .add(new double[]{dmgPerTick, ticks});
    }

    /** 给目标挂引爆标记（记下挂标记的玩家）。 */
    private static void applyMark(ServerPlayer sp, LivingEntity target) {
        // A later mark replaces an earlier one: only the last marking player is stored for each
        // target.
        if (target == null || target.m_213877_()) return;
        MARKS.put(target.m_20148_(), sp.m_20148_());
    }

    public static float stackOnHitChance(HextechDefinition def) {
        // Same as the two-argument form with a chance amplifier of 0.
        return stackOnHitChance(def, 0.0F);
    }

    /** 命中叠层概率：取效果表中首个合法的 chance:值（0~1），默认 0.25，再加放大量并封顶 1。 */
    public static float stackOnHitChance(HextechDefinition def, float chanceAmp) {
        // Example: event "chance:0.4" with chanceAmp 0.1 gives 0.5. A token such as "chance:1.5"
        // is out of range and skipped, so a later valid chance token or the 0.25 default is used
        // instead.
        float base = 0.25F;
        if (def != null && def.event != null) {
            for (String token : eventTokens(def.event)) {
                int ci = token.indexOf(':');
                if (ci > 0 && token.substring(0, ci).equals("chance")) {
                    try {
                        float v = Float.parseFloat(token.substring(ci + 1));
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
        // Only the upper end is clamped. A negative chanceAmp can take the result below the base.
        return Math.min(1.0F, base + chanceAmp);
    }

    /** 是否声明了 key:属性:值 形式且属性键合法的叠层属性。 */
    public static boolean hasStackAttr(HextechDefinition def, String key) {
        // Matches tokens shaped key:attr:value, taking attr as the text up to the next colon after
        // the prefix. For "stack_attr:X:2" with key stack_attr, X is tested with
        // PlayerData.isValidStackAttrKey. A token with no second colon fails, because indexOf
        // returns -1.
        if (def != null && def.event != null && !def.event.isEmpty()) {
            String prefix = key + ":";
            for (String token : eventTokens(def.event)) {
                if (token.startsWith(prefix)) {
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

    public static boolean hasAnyStackAttr(HextechDefinition def) {
        // True for any of the three stack_attr forms, or for any forge_scion key with a positive
        // per-stack value.
        return hasStackAttr(def, "stack_attr") || hasStackAttr(def, "stack_attr_onhit")
                || hasStackAttr(def, "stack_attr_onhurt") || hasScionKey(def);
    }

    /** 首个带 stackGainMult 的海克斯按其等级给出叠层倍率。 */
    public static double drakeMult(PlayerData data) {
        // Only the first hex whose definition sets stackGainMult counts, scaled by that hex's
        // level. With STACK_DRAKE_MULT 0.5 and level 2 the result is 2.0. Without such a hex the
        // result stays 1.0, and callers test > 1.0 to decide whether to apply it.
        if (data == null) {
            return 1.0;
        }
        for (PlayerData.HexEntry e : data.getHexes()) {
            HextechDefinition def = HextechRegistry.get(e.id);
            if (def != null && def.stackGainMult) {
                return 1.0 + HexConfig.STACK_DRAKE_MULT.get() * e.level;
            }
        }
        return 1.0;
    }

    public static double stackGainMult(PlayerData data) {
        // Not clamped: negative stack_gain or stack_growth values can bring the result to 1 or
        // below.
        return 1.0 + effect(data, "stack_gain") + effect(data, "stack_growth");
    }

    /** 整数部分必得，小数部分按概率多得 1。 */
    private static int gainWithMult(double mult, RandomSource rng) {
        // Example: mult 1.3 gives 1 plus a 30% chance of a second, so 1 or 2; mult 0.6 gives 0 or
        // 1. A value of 0 or less returns 0 without rolling.
        if (mult <= 0.0) {
            return 0;
        }
        int base = (int) Math.floor(mult);
        double frac = mult - base;
        return base + (rng.m_188501_() < frac ? 1 : 0);
    }

    /** 叠层相加，溢出时饱和到 Integer.MAX_VALUE。 */
    private static int safeStackAdd(int cur, int add) {
        if (cur >= Integer.MAX_VALUE) {
            return Integer.MAX_VALUE;
        }
        // The sum is done in long, so 2,000,000,000 + 500,000,000 saturates at Integer.MAX_VALUE
        // instead of wrapping to a negative count.
        long v = (long) cur + add;
        return (int) Math.min(v, Integer.MAX_VALUE);
    }

    /** 汇总海克斯、组合、装备与锻造对某效果键的总值。 */
    public static double effect(PlayerData data, String effect) {
        if (data == null) {
            return 0.0;
        }
        // Legacy names are mapped here as well, because equipment tokens below are compared with
        // effect directly, while the hex and combo part normalizes on its own inside effect(List).
        if ("goldmine".equals(effect)) {
            effect = "coin_bonus";
        } else if ("scholar".equals(effect)) {
            effect = "xp_bonus";
        }
        // Hex and combo total first. Equipment then adds value × equipment level, and each forge
        // adds perLevel × forge level × tier multiplier. Example: a forge with perLevel 0.02,
        // level 3 and tier multiplier 1.5 adds 0.09.
        double sum = effect(data.getHexes(), effect);
        for (PlayerData.EquipEntry eq : data.getEquipment()) {
            HextechDefinition def = HextechRegistry.getEquip(eq.id);
            if (def != null && def.event != null && !def.event.isEmpty()) {
                for (String token : eventTokens(def.event)) {
                    int ci = token.indexOf(':');
                    if (ci > 0 && token.substring(0, ci).equals(effect)) {
                        try {
                            // Equipment tokens are parsed each time without the token cache. A
                            // token that fails to parse adds nothing.
                            sum += Double.parseDouble(token.substring(ci + 1)) * eq.level;
                        } catch (Exception e) {
                            // 无法解析的数值忽略
                        }
                    }
                }
            }
        }
        for (PlayerData.ForgeEntry f : data.getForges()) {
            // forgeEventKey maps a forge stat to the effect key it feeds. A stat mapped to no key
            // (null) is skipped.
            String ev = HextechRegistry.forgeEventKey(f.stat);
            if (ev != null && ev.equals(effect)) {
                try {
                    // An exception from forgeMod or from the tier lookup drops only this one forge
                    // entry.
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
            // A definition not found in the server registry is looked up in the client cache
            // instead. On a dedicated server the client class is absent and the Throwable is
            // swallowed, leaving def null, so the entry adds nothing.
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
                        // tokenValue returns 0 for an unparsable number, so a bad token
                        // contributes nothing. Example: token "crit:0.05" on a level 3 hex adds
                        // 0.15.
                        sum += tokenValue(token, ci) * e.level;
                    }
                }
            }
        }
        // The set of owned ids is built on the first combo only, so when no combos are registered
        // no set is allocated.
        Set<String> owned = null;
        for (ComboRegistry.ResolvedCombo rc : ComboRegistry.resolvedAll()) {
            if (owned == null) {
                owned = new HashSet<>();
                for (PlayerData.HexEntry he : hexes) {
                    owned.add(he.id);
                }
            }
            // tierOf gives how many tiers of the combo the owned ids reach, and tiers 0 to tier-1
            // each add their value when their effect key matches. Reaching every tier multiplies
            // each matched value by prismaticMult. Example: tier effects {crit, crit} with values
            // {0.1, 0.2} at full tier and prismaticMult 1.5 add 0.45.
            int tier = ComboRegistry.tierOf(rc, owned);
            // 满档（棱彩）按 prismaticMult 放大
            double mult = tier >= rc.tierCounts().length ? rc.prismaticMult() : 1.0;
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
        // Only the requested key is mapped. Tokens in definitions are compared exactly as written.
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
        // With null hexes, null keys or an empty key collection, the result is an empty map.
        if (hexes != null && keys != null && !keys.isEmpty()) {
            Map<String, List<String>> byNorm = new HashMap<>();
            for (String k : keys) {
                // Null keys are skipped and do not appear in the result.
                if (k == null) {
                    continue;
                }
                // Each requested key starts at 0.0, so every non-null key appears in the result
                // even when nothing matches it. Two keys that normalize to the same name, such as
                // goldmine and coin_bonus, each receive the full sum, because byNorm lists every
                // original key for a normalized name.
                out.putIfAbsent(k, 0.0);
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
                                // Zero values, including unparsable ones, are skipped before
                                // merging; the sum would be the same either way.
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

    /**
     * Shared empty result for a null or empty event string, so callers can loop without a null
     * check.
     */
    private static final String[] EMPTY_TOKENS = new String[0];
    /**
     * Keyed by the whole event string. Entries are never removed, so each distinct event string
     * stays cached for the life of the process, and callers only read the cached arrays.
     */
    private static final ConcurrentHashMap<String, String[]> EVENT_TOKEN_CACHE = new ConcurrentHashMap<>();

    /** 效果表按逗号切分，结果缓存。 */
    private static String[] eventTokens(String ev) {
        if (ev != null && !ev.isEmpty()) {
            String[] t = EVENT_TOKEN_CACHE.get(ev);
            if (t == null) {
                // Tokens are not trimmed, so a space after a comma becomes part of the key and
                // that token matches no lookup. If two threads split the same string at once,
                // putIfAbsent keeps the first array and each caller returns its own equal copy.
                t = ev.split(",");
                EVENT_TOKEN_CACHE.putIfAbsent(ev, t);
            }
            return t;
        }
        return EMPTY_TOKENS;
    }

    /**
     * Keyed by the whole token text, so "crit:0.1" is parsed only once, however many definitions
     * contain it.
     */
    private static final ConcurrentHashMap<String, Double> TOKEN_VALUE_CACHE = new ConcurrentHashMap<>();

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
            // A failed parse returns 0 without caching, so the same bad token is parsed again on
            // every call.
            return 0.0;
        }
        TOKEN_VALUE_CACHE.putIfAbsent(token, v);
        return v;
    }

    public static double tokenValueOf(HextechDefinition def, String key) {
        // Sums every token with this prefix and trims the number; unlike effect, it ignores hex
        // level. "a:1,a:2" gives 3.0 for key a, and the colon in the prefix keeps key crit from
        // matching crit_damage:0.2.
        if (def != null && def.event != null && !def.event.isEmpty() && key != null) {
            double sum = 0.0;
            String prefix = key + ":";
            for (String token : eventTokens(def.event)) {
                if (token.startsWith(prefix)) {
                    try {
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
        // True on the first token starting with key:, whatever its value, even 0 or unparsable.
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
        // Unlike the list form, keys are not normalized here, so asking for goldmine only matches
        // tokens literally named goldmine. The order is hexes, combos, equipment, then forges, and
        // each part sums only into keys already present in out.
        if (data != null && keys != null && !keys.isEmpty()) {
            for (String k : keys) {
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
                // A forge whose mapped key was not requested, or whose lookup throws, is skipped.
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
        // Null data returns false. With no ids given, any non-null data returns true.
        if (data == null) {
            return false;
        }
        Set<String> owned = new HashSet<>();
        for (PlayerData.HexEntry e : data.getHexes()) {
            owned.add(e.id);
        }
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
        // Counts hex entries, not distinct ids. The count feeds the ×1.2 combo multiplier at 2
        // stack hexes and ×1.4 at 4.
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
        // Copies the hex ids into a set and defers to the set overload; null data returns the
        // plain configured cap.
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
        // hex_execute_breach replaces the cap entirely, and a configured value of 0 or less falls
        // back to 0.4. Callers use the result as the ceiling on the execute bonus: execute 0.6
        // under a cap of 0.4 multiplies damage by 1.4.
        if (owned.contains("hex_execute_breach")) {
            double brk = HexConfig.EXECUTE_CAP_BREAK.get();
            return (float) (brk > 0.0 ? brk : 0.4);
        }
        return base;
    }

    /** 护盾上限：开启封顶时为最大生命值，否则不设限。 */
    public static float shieldCap(LivingEntity e) {
        if (e == null) {
            return 0.0F;
        }
        // With capping on, the absorption cap follows the entity's current maximum health; with it
        // off, Float.MAX_VALUE limits nothing.
        return HexConfig.SHIELD_CAP.get() ? e.m_21233_() : Float.MAX_VALUE;
    }

    /** 叠层上限：默认 200，叠层源组合按档位取值（值 ≤0 表示无上限）。 */
    public static int stackCapFor(PlayerData data) {
        if (data == null) {
            return 200;
        }
        // Tier t picks STACK_SOURCE.values()[t-1], and tiers above the array length use the last
        // entry. Example: values {300, 500, 0} at tier 2 give 500, while tier 3 gives 0, which
        // means no cap and returns Integer.MAX_VALUE. Fractions are rounded to the nearest
        // integer.
        int tier = stackSourceTierOf(data);
        if (tier <= 0) {
            return 200;
        }
        double[] vals = ComboRegistry.STACK_SOURCE.values();
        if (tier > vals.length) {
            tier = vals.length;
        }
        double v = vals[tier - 1];
        if (v <= 0.0) {
            return Integer.MAX_VALUE;
        }
        return (int) Math.round(v);
    }

    private static int stackSourceTierOf(PlayerData data) {
        ComboRegistry.ResolvedCombo rsc = ComboRegistry.resolvedStackSource();
        // No stack-source combo registered means tier 0, which leads to the default cap.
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
        // Example: base 200, stack_cap 0.25, world bonus 0.1 and three stack hexes give 200 × 1.35
        // × 1.2 = 324. An unlimited base, null data or a null level skip the scaling. A product of
        // 0, below 0 or NaN fails the !(v > 0) test and falls back to base, and one at
        // Integer.MAX_VALUE or above saturates there.
        if (base != Integer.MAX_VALUE && data != null && level != null) {
            double bonus = 1.0 + effect(data, "stack_cap") + WorldHexEvents.combatStackCapBonus(level);
            int n = countStackHexes(data);
            double combo = n >= 4 ? 1.4 : n >= 2 ? 1.2 : 1.0;
            double v = base * bonus * combo;
            if (!(v > 0.0)) {
                return base;
            }
            return v >= Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) v;
        }
        return base;
    }


    /** Multiplier for the hex stack cap; unlimited once the stack-source tier exceeds the combo's tiers. */
    public static double stackCapMultiplier(PlayerData d, ServerLevel w) {
        if (d == null || w == null) return 1.0;
        // A stack-source tier at or above the combo's tier count returns Double.MAX_VALUE.
        // Otherwise tier t ≥ 1 multiplies by t + 1 and tier 0 by 1. Example: tier 1, stack_cap
        // 0.2, no world bonus and two stack hexes give 1.2 × 1.2 × 2 = 2.88. The result is the cap
        // multiplier passed to addStack.
        int sst = stackSourceTierOf(d);
        if (sst >= ComboRegistry.STACK_SOURCE.tierCounts().length) return Double.MAX_VALUE;
        double tierMult = sst >= 1 ? (sst + 1.0) : 1.0;

        double whCapBonus = WorldHexEvents.combatStackCapBonus(w);

        double comboCap = 1.0;
        int n = countStackHexes(d);
        if (n >= 4) comboCap = 1.4;
        else if (n >= 2) comboCap = 1.2;

        return (1.0 + effect(d, "stack_cap") + whCapBonus) * comboCap * tierMult;
    }

    /** 指定属性的锻造等级总和。 */
    public static double forgeLevel(PlayerData d, String stat) {
        if (d == null) return 0;
        double v = 0;
        // Raw level sum over every forge entry with an equal stat, ignoring tier: entries at
        // levels 2 and 3 give 5.
        for (com.cyvalix.capability.PlayerData.ForgeEntry f : d.getForges())
            if (f.stat.equals(stat)) v += f.level;
        return v;
    }
    public static double forgeTierMult(com.cyvalix.capability.PlayerData.ForgeEntry f) {
        // A null entry counts as multiplier 1.0; otherwise the registry maps the entry's tier to
        // its multiplier.
        if (f == null) return 1.0;
        return com.cyvalix.hextech.HextechRegistry.tierMult(f.tier);
    }
    /**
     * 锻造按档位缩放: 每条锻造的等级乘上它自己的档位倍率再累加。
     * 没有匹配的锻造 → 返回 0。
     */
    public static double forgeLevelMult(PlayerData d, String stat) {
        if (d == null) return 0;
        double v = 0;
        // Example: one entry at level 2 with tier multiplier 1.0 and one at level 3 with 1.5 give
        // 2 + 4.5 = 6.5.
        for (com.cyvalix.capability.PlayerData.ForgeEntry f : d.getForges())
            if (f.stat.equals(stat)) v += f.level * forgeTierMult(f);
        return v;
    }

    /**
     * 合成复构: 玩家合成出物品时, 有 CRAFT_BONUS_CHANCE 概率额外得 CRAFT_BONUS_COUNT 份
     * (与合成产物同种, 受堆叠上限钳制); 存不下的部分掉在脚下。
     */
    @SubscribeEvent
    public static void onCraftBonus(PlayerEvent.ItemCraftedEvent event) {
        // Checked first, so a disabled feature costs no capability lookup and no random roll.
        if (!HexConfig.CRAFT_BONUS_ENABLED.get()) return;
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        if (sp.m_9236_().f_46443_) return;
        ItemStack result = event.getCrafting();
        if (result.m_41619_() || !result.m_41753_() || result.m_41782_()) return; // 只复构可堆叠且无 NBT 的物品
        double chance = HexConfig.CRAFT_BONUS_CHANCE.get();
        // A chance of 0.3 passes when the roll is below 0.3. A chance of 0 or less returns before
        // rolling.
        if (chance <= 0.0 || sp.m_217043_().m_188501_() >= (float) chance) return;
        // Example: CRAFT_BONUS_COUNT 5 on an item that stacks to 16 gives 5; on one that stacks to
        // 4 it gives 4.
        int count = Math.min(HexConfig.CRAFT_BONUS_COUNT.get(), result.m_41741_());
        // The bonus is a separate copy of the crafted result with only its count changed, so the
        // crafted stack itself is untouched.
        ItemStack bonus = result.m_41777_();
        bonus.m_41764_(count);
        Component bonusName = bonus.m_41786_();
        // StorageLink.insert returns what it could not store, and a non-empty remainder goes to
        // the player through the next call. The tip always reports the full bonus count.
        ItemStack bonusRemain = StorageLink.insert(sp, bonus);
        if (!bonusRemain.m_41619_()) sp.m_36176_(bonusRemain, false);
        Packets.S2CTipMessage.sendTo(sp, Component.m_237110_(
                "message.cyvalix.craft_bonus", bonusName, count), 0);
    }

    @SubscribeEvent
    public static void onCraftEquipStack(PlayerEvent.ItemCraftedEvent event) {
        // Runs for the same crafted event as onCraftBonus. Only weapons and tools (as
        // isWeaponOrTool defines them) and armor go on.
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        if (sp.m_9236_().f_46443_) return;
        ItemStack result = event.getCrafting();
        if (result.m_41619_()) return;
        boolean weapon = isWeaponOrTool(result.m_41720_());
        boolean guard = result.m_41720_() instanceof ArmorItem;
        if (!weapon && !guard) return;
        PlayerData d = ModCapabilities.get(sp);
        if (d == null) return;
        boolean grew = false;
        // Every hex with a positive forge_scion value gains one stack and stamps the crafted item.
        // With two such hexes, the later one's tag overwrites the keys written by the earlier one.
        for (PlayerData.HexEntry e : d.getHexes()) {
            HextechDefinition def = HextechRegistry.get(e.id);
            double per = scionPer(def, "forge_scion");
            if (per <= 0) continue;
            e.stacks = safeStackAdd(e.stacks, 1);
            grew = true;
            // 给这件刚合成的装备盖上「已铭刻」
            writeScionTag(result, new ScionHit(e.id, per, e.stacks), guard);
            Packets.S2CTipMessage.sendTo(sp, Component.m_237110_("message.cyvalix.forge_scion_craft", Component.m_237115_("cyvalix.hextech." + e.id + ".name"), e.stacks), 0);
        }
        // Modifiers are reapplied once after the loop, and only when some stack grew.
        if (grew) d.applyModifiers(sp);
    }

    // ===== 锻造符缀 (forge_scion / forge_scion_anvil / forge_scion_grind) =====
    // 事件串里的 token 形如 key:N, N 为每层数值; 每次触发 stacks+1

    /** 解析事件串中 key:N 的 N; 未定义、无此 token 或无法解析 → 0。 */
    public static double scionPer(HextechDefinition def, String key) {
        // Returns the first value that parses, even if it is 0, so "forge_scion:x,forge_scion:2"
        // gives 2. Callers treat 0 or less as the key being absent.
        if (def == null || def.event == null) return 0.0;
        String prefix = key + ":";
        for (String token : eventTokens(def.event)) {
            if (token.startsWith(prefix)) {
                try {
                    return Double.parseDouble(token.substring(prefix.length()).trim());
                } catch (Exception e) {
                    // 数值无法解析: 继续找下一个 token
                }
            }
        }
        return 0.0;
    }

    public static boolean hasScionKey(HextechDefinition def) {
        // True when any of the three scion keys has a value above 0.
        return scionPer(def, "forge_scion") > 0.0 || scionPer(def, "forge_scion_anvil") > 0.0
                || scionPer(def, "forge_scion_grind") > 0.0;
    }

    /** 一次符触发的结果: 来源符 id、每层数值与当前层数。 */
    public static final class ScionHit {
        public final String id;
        public final double per;
        public final int stacks;
        /**
         * When built by scionStackUp or onCraftEquipStack, stacks holds the count after the
         * increment.
         */
        public ScionHit(String id, double per, int stacks) { this.id = id; this.per = per; this.stacks = stacks; }
    }

    /** 一次记录 = parse 符 + 叠层, per>0 才返回, 调用方无需自己判零。 */
    public static ScionHit scionStackUp(PlayerData d, String key) {
        // Only the first hex in list order with a positive value for key gains a stack; later
        // matching hexes are left alone. Returns null for null data or when nothing matches.
        if (d == null) return null;
        for (PlayerData.HexEntry e : d.getHexes()) {
            double per = scionPer(HextechRegistry.get(e.id), key);
            if (per <= 0) continue;
            e.stacks = safeStackAdd(e.stacks, 1);
            return new ScionHit(e.id, per, e.stacks);
        }
        return null;
    }

    /** 现值读 (不叠层)。 */
    public static ScionHit scionCurrent(PlayerData d, String key) {
        // Same first-match rule as scionStackUp, but it reads the stack count without changing it.
        if (d == null) return null;
        for (PlayerData.HexEntry e : d.getHexes()) {
            double per = scionPer(HextechRegistry.get(e.id), key);
            if (per > 0) return new ScionHit(e.id, per, e.stacks);
        }
        return null;
    }

    /** 把"已铭刻"签章写进武器/护甲 NBT, 供 ItemTooltipEvent 渲染。 */
    public static void writeScionTag(ItemStack st, ScionHit hit, boolean armorKind) {
        // Empty stacks and a null hit are ignored.
        if (st == null || st.m_41619_() || hit == null) return;
        CompoundTag tag = st.m_41784_();
        // The existing sub-tag is reused so other keys under "cyvalix" survive; the put below is
        // still needed when the sub-tag was newly created.
        CompoundTag sub = tag.m_128441_("cyvalix")
                ? tag.m_128469_("cyvalix") : new CompoundTag();
        // Each write replaces the earlier values, so the tag holds the latest count and per-stack
        // value. The kind is stored as armor or attack, and onScionTooltip reads these four keys.
        sub.m_128405_("forge_scion", hit.stacks);
        sub.m_128347_("forge_scion_per", hit.per);
        sub.m_128359_("forge_scion_kind", armorKind ? "armor" : "attack");
        sub.m_128359_("forge_scion_src", hit.id);
        tag.m_128365_("cyvalix", sub);
    }

    /** 装备变化时重新应用属性修饰。 */
    @SubscribeEvent
    public static void onEquipChanged(LivingEquipmentChangeEvent event) {
        // Only server players are handled. Their modifiers are rebuilt on every equipment change
        // event.
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        PlayerData d = ModCapabilities.get(sp);
        if (d != null) d.applyModifiers(sp);
    }

    /** tooltip 显示"已铭刻" — pull 当前 NBT 签章以渲染。 */
    @SubscribeEvent
    public static void onScionTooltip(ItemTooltipEvent event) {
        ItemStack st = event.getItemStack();
        // Stacks without NBT end here. A stack count or per-stack value of 0 or less also ends it,
        // so items never stamped show nothing.
        if (st == null || st.m_41619_() || !st.m_41782_()) return;
        CompoundTag h = st.m_41783_().m_128469_("cyvalix");
        int n = h.m_128451_("forge_scion");
        double per = h.m_128459_("forge_scion_per");
        if (n <= 0 || per <= 0) return;
        boolean armor = "armor".equals(h.m_128461_("forge_scion_kind"));
        // A tag without a source id is labelled with the name of hex_forge_master.
        String srcId = h.m_128441_("forge_scion_src") ? h.m_128461_("forge_scion_src") : "hex_forge_master";
        // Example: forge_scion 4 with forge_scion_per 1.25 shows the total as 5.0 and the count as
        // 4.
        event.getToolTip().add(Component.m_237110_(
                armor ? "tooltip.cyvalix.forge_scion_armor" : "tooltip.cyvalix.forge_scion_attack",
                Component.m_237115_("cyvalix.hextech." + srcId + ".name"),
                String.format("%.1f", per * n), String.valueOf(n))
                .m_130940_(ChatFormatting.AQUA));
    }

    public static boolean isWeaponOrTool(Item item) {
        // Type checks only: an item class that extends none of these does not count, and shields
        // count here.
        return item instanceof SwordItem || item instanceof DiggerItem
                || item instanceof TridentItem || item instanceof BowItem
                || item instanceof CrossbowItem || item instanceof ShieldItem;
    }

    /**
     * Handles two kinds of victim: a server player, where keep rules run and the method returns,
     * and a Mob killed by a player, which pays out kill effects. Any other death falls through
     * without effect.
     */
    @SubscribeEvent
    public static void onKill(LivingDeathEvent event) {
        net.minecraft.world.entity.LivingEntity victim = event.getEntity();

        // Player death: apply keep rules per resource type.
        if (victim instanceof ServerPlayer sp) {
            PlayerData data = ModCapabilities.get(sp);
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
            // The lists are cleared in place on the capability, and the snapshot below is taken
            // after clearing, so it holds only what the keep rules let through.
            if (!keepH) data.getHexes().clear();
            if (!keepF) data.getForges().clear();
            if (!keepE) data.getEquipment().clear();
            if (!keepC) data.setCoins(0);
            data.clearCombatStacks(); // 死亡时净化 cbt 栈
            // 把当前 data 快照写入 persistent data（两个键）
            try {
                // The same compound is stored under both keys. onClone and onLogin read
                // cyvalix_keep first, and onLoadFromFile and onLogin fall back on cyvalix_data. A
                // failure here is ignored so the death goes on.
                net.minecraft.nbt.CompoundTag bak = data.serializeNBT();
                sp.getPersistentData().m_128365_("cyvalix_keep", bak);
                sp.getPersistentData().m_128365_("cyvalix_data", bak);
            } catch (Exception ignore) {}
            // sync rewrites cyvalix_data from the same state and sends the cleared data to the
            // client.
            sync(sp);
            return;
        }
        net.minecraft.world.damagesource.DamageSource source = event.getSource();

        if (victim instanceof net.minecraft.world.entity.Mob mob) {
            // resolveKiller credits either the causing player directly or, for a TACZ bullet, its
            // shooter; anything else ends here.
            net.minecraft.server.level.ServerPlayer killer = resolveKiller(source);
            if (killer == null) {
                return;
            }
            PlayerData data = ModCapabilities.get(killer);
            if (data == null)
                return;

            // 金币奖励（含世界 hex 修正）
            int coins = rollCoins(mob, killer);
            // Each bonus is the floor of the running total × its multiplier, so bonuses compound.
            // 10 coins with coin_bonus 0.5 become 15, and nether_coin 0.2 then makes 18. A
            // negative multiplier lowers the total.
            coins += (int) Math.floor(coins * effect(data, "coin_bonus"));
            if (inNether(killer))
                coins += (int) Math.floor(coins * effect(data, "nether_coin"));
            // World hex modifiers apply after the player's bonuses and compound on them in turn;
            // the flat amount is added last, floored.
            if (mob.m_9236_() instanceof net.minecraft.server.level.ServerLevel whLevel) {
                double whCoin = WorldHexEvents.coinMult(whLevel);
                if (whCoin != 0)
                    coins += (int) Math.floor(coins * whCoin);
                double whMob = WorldHexEvents.mobCoinBonus(whLevel, mob);
                if (whMob != 0)
                    coins += (int) Math.floor(coins * whMob);
                coins += (int) Math.floor(WorldHexEvents.coinFlat(whLevel));
            }
            // A result of 0 or less adds nothing.
            if (coins > 0)
                data.addCoins(coins);

            // 击杀回血
            double heal = effect(data, "kill_heal");
            if (heal > 0)
                killer.m_5634_((float) heal);
            double tHeal = effect(data, "tacz_heal");
            // tacz_heal is added on top of kill_heal only when the killing entity's class name
            // contains tacz.
            if (tHeal > 0 && isTaczSource(source))
                killer.m_5634_((float) tHeal);

            // drake_*：增益量*倍
            double dMult = drakeMult(data);
            // The gain is rolled once and shared by every self-stacking hex below; without a drake
            // hex each gains exactly 1. With dMult 1.5 they all gain 1, or all gain 2, together.
            boolean hasGainMult = dMult > 1.0;

            // drake_* 时按倍率预算一次 gain
            int gain = hasGainMult ? gainWithMult(dMult, killer.m_217043_()) : 1;
            boolean grew = false;

            // self-scaling hexes gain stacks on kill
            for (PlayerData.HexEntry e : data.getHexes()) {
                HextechDefinition def = HextechRegistry.get(e.id);
                // Only hexes marked selfStack that declare a valid stack_attr token gain per-hex
                // stacks on a kill. The onhit and onhurt forms are handled in the damage and hurt
                // handlers.
                if (def == null || !def.selfStack || !hasStackAttr(def, "stack_attr"))
                    continue;
                e.stacks = safeStackAdd(e.stacks, gain);
                grew = true;
                Packets.S2CTipMessage.sendTo(killer,
                        Component.m_237110_("message.cyvalix.stack_named",
                                Component.m_237115_("cyvalix.hextech." + e.id + ".name"), e.stacks), 0);
            }
            // dice_forge — 随机词条掷骰
            double dice = effect(data, "dice_forge");
            // Rolls a random tier and one forge stat for it. A positive return from addForge is
            // paid out as coins and announced as a refund.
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
                // A dice roll counts as growth, so modifiers are reapplied below.
                grew = true;
            }
            if (grew)
                data.applyModifiers(killer);

            // Generic onKill stack bump — works for ANY hex with stack.onKill=true, no hardcoded
            // ids.
            boolean killStacked = false;
            // Every hex with stack.onKill bumps its keyed stack, not only the first. Hexes sharing
            // a key each bump the same counter once.
            for (PlayerData.HexEntry e : data.getHexes()) {
                HextechDefinition sdef = HextechRegistry.get(e.id);
                if (sdef == null || sdef.stack == null || !sdef.stack.onKill)
                    continue;
                // The entry is created from the definition on first use. Later definitions with
                // the same key reuse that entry's cap and decay settings.
                if (data.getStack(sdef.stack.key) == null)
                    data.putStack(new PlayerData.StackEntry(
                            sdef.stack.key, sdef.stack.cap, sdef.stack.combat,
                            sdef.stack.decayDelay, sdef.stack.decayRate));
                // Example: dMult 1.5, world permStackGainBonus 0.2 and a non-combat stack with
                // PERMANENT_STACK_MULT 2 give g = 1.5 × 1.2 × 2 = 3.6. The cap multiplier passed
                // to addStack is 1.0 here, unlike the hit path, which passes stackCapMultiplier.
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
                // With spread active, the victim's bleed list is taken out of BLEEDS. The
                // strongest per-second value is spread: 2.0 with bleed_spread 0.5 applies 3.0 for
                // 100 ticks to each Monster within 2.5 blocks, excluding the killer and the
                // victim.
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
            double ammo = effect(data, "tacz_ammo");
            // restoreTaczAmmo returns true only if some gun, magazine or stack changed, and the
            // tip is sent only then.
            if (ammo > 0 && restoreTaczAmmo(killer, ammo))
                Packets.S2CTipMessage.sendTo(killer,
                        Component.m_237115_("message.cyvalix.tacz_ammo"), 0);
            double ammoFull = effect(data, "tacz_ammo_full");
            // The chance is rolled before the refill, so a winning roll while every gun is already
            // full sends no tip.
            if (ammoFull > 0 && killer.m_217043_().m_188501_() < (float) ammoFull
                    && restoreTaczAmmo(killer, 1.0))
                Packets.S2CTipMessage.sendTo(killer,
                        Component.m_237115_("message.cyvalix.tacz_ammo_full"), 0);

            // 连锁杀戮：击杀后开启 5 秒窗口
            double rampage = effect(data, "rampage");
            if (rampage > 0.0) {
                // Each qualifying kill pushes the window to now + 5000.
                RAMPAGE_UNTIL.put(killer.m_20148_(), System.currentTimeMillis() + 5000);
            }

            // 赏金：击杀体积大的怪（HP>=40）按 effect 给额外金币
            double bounty = effect(data, "bounty");
            // Example: bounty 3.7 on a 50 HP mob gives floor(3.7) = 3 coins; on a 150 HP mob it
            // gives floor(7.4) = 7.
            if (bounty > 0 && mob.m_21233_() >= 40) {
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
                // Pays only if this mob was hit under the execute threshold within the last 1500
                // ms. The window entry is removed after every kill by a collector owner, whether
                // or not it paid.
                Long execHit = EXEC_HIT_UNTIL.get(mob.m_20148_());
                if (execHit != null && execHit > System.currentTimeMillis()) {
                    int bonus = (int) Math.floor(collector);
                    if (bonus > 0) {
                        data.addCoins(bonus);
                        Packets.S2CTipMessage.sendTo(killer,
                                Component.m_237110_("message.cyvalix.collector", bonus), 0);
                    }
                }
                EXEC_HIT_UNTIL.remove(mob.m_20148_());
            }

            // 尸体爆炸：目标死亡位置 3 格内怪物中毒
            double corpse = effect(data, "corpse_explosion");
            if (corpse > 0) {
                // Amplifier is floor(corpse × 2), capped at 2; duration is max(20, 60 × corpse)
                // ticks. corpse 0.5 gives amplifier 1 for 30 ticks, and corpse 1.5 gives amplifier
                // 2 for 90 ticks.
                int amp = (int) Math.min(2, Math.floor(corpse * 2));
                for (net.minecraft.world.entity.LivingEntity other : mob.m_9236_()
                        .m_6443_(net.minecraft.world.entity.LivingEntity.class,
                                mob.m_20191_().m_82400_(3.0),
                                o -> o != killer && o != mob
                                        && o.m_6084_() && o instanceof net.minecraft.world.entity.monster.Monster)) {
                    other.m_147207_(new net.minecraft.world.effect.MobEffectInstance(
                            net.minecraft.world.effect.MobEffects.f_19614_,
                            (int) Math.max(20, 60 * corpse), amp), killer);
                }
            }

            // 尸体燃烧：死于着火的怪对周围 3 格造成 MAXHP*0.25*cfg
            double fireChain = effect(data, "fire_chain");
            // Applies only if the mob is burning as it dies. Each entity within 3 blocks takes 25%
            // of the mob's max health × fire_chain, so a 40 HP mob with 0.5 deals 5.
            if (fireChain > 0 && mob.m_6060_()) {
                splashAround(killer, mob, (float) (mob.m_21233_() * 0.25 * fireChain), 3.0);
            }

            // 烟火爆头：爆点爆炸（不破坏）
            double firework = effect(data, "firework");
            if (firework > 0) {
                // Power is 0.4 × firework, with no causing entity and the NONE interaction passed
                // in, so the blast is not credited to the player.
                mob.m_9236_().m_255391_(null, mob.m_20185_(), mob.m_20186_(), mob.m_20189_(),
                        0.4f * (float) firework, false, net.minecraft.world.level.Level.ExplosionInteraction.NONE);
            }

            // 额外经验
            double xpDrop = effect(data, "xp_drop");
            if (xpDrop > 0) {
                // The base is 2 plus a roll of 0 to 5, so 2 to 7 before scaling; 7 with xp_drop
                // 0.5 gives an orb worth 3.
                int xp = 2 + killer.m_217043_().m_188503_(6);
                net.minecraft.world.entity.ExperienceOrb orb = new net.minecraft.world.entity.ExperienceOrb(
                        mob.m_9236_(), mob.m_20185_(), mob.m_20186_(), mob.m_20189_(),
                        (int) Math.floor(xp * xpDrop));
                mob.m_9236_().m_7967_(orb);
            }

            // 屠宰：击杀恢复饥饿/饱和
            double foodKill = effect(data, "food_on_kill");
            if (foodKill > 0) {
                // Food gets 1 + round(food_on_kill) and the saturation argument food_on_kill; a
                // value of 1.4 passes 2 and 1.4.
                killer.m_36324_().m_38707_(1 + (int) Math.round(foodKill), (float) foodKill);
                Packets.S2CTipMessage.sendTo(killer,
                        Component.m_237115_("message.cyvalix.food_kill"), 0);
            }

            // 药水发生器：击杀时给玩家加药水 BUFF
            double pStr = effect(data, "potion_strength");
            // Each potion value is in seconds: 3.5 gives 70 ticks at amplifier 0.
            if (pStr > 0)
                applyTo(killer, net.minecraft.world.effect.MobEffects.f_19600_, (int) (pStr * 20), 0);
            double pSpd = effect(data, "potion_speed");
            if (pSpd > 0)
                applyTo(killer, net.minecraft.world.effect.MobEffects.f_19596_, (int) (pSpd * 20), 0);
            double pReg = effect(data, "potion_regen");
            if (pReg > 0)
                applyTo(killer, net.minecraft.world.effect.MobEffects.f_19605_, (int) (pReg * 20), 0);
            double loot = effect(data, "loot_bonus");
            // loot_bonus acts as a chance. A win drops 1 or 2 of a fixed item at the mob.
            if (loot > 0 && killer.m_217043_().m_188501_() < (float) loot) {
                int n = 1 + killer.m_217043_().m_188503_(2);
                mob.m_5552_(new net.minecraft.world.item.ItemStack(
                        net.minecraft.world.item.Items.f_42616_, n), 0.5f);
            }

            // 幸运药水：击杀随机一种 buff
            double pRand = effect(data, "potion_random");
            if (pRand > 0) {
                // The roll picks one of four effects with equal chance.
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
                // A win pays round(gamble) coins and a loss passes -1 to addCoins. The tip shows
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
                // Collects the active effects that fail the effect-type test on the next line, and
                // removes one of them picked at random.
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
            // Example: random_loot 2.0 always passes, since the chance is clamped to 1, and drops
            // 1 to 3 items: the bound is 1 + round(2) = 3, giving 0 to 2 plus 1.
            if (rl > 0 && killer.m_217043_().m_188501_() < (float) Math.min(1.0, rl)) {
                net.minecraft.world.item.Item item = pickGiftItem(killer.m_217043_());
                if (item != null) {
                    // safety net: never drop an air-like item
                    if (isAirLike(item)) {
                        LOGGER.warn("[Cyvalix][Gift] skipped air-like item {}", net.minecraftforge.registries.ForgeRegistries.ITEMS.getKey(item));
                    } else {
                        int n = 1 + killer.m_217043_().m_188503_(1 + (int) Math.round(rl));
                        net.minecraft.world.item.ItemStack st = new net.minecraft.world.item.ItemStack(item, n);
                        net.minecraft.world.entity.item.ItemEntity ent = new net.minecraft.world.entity.item.ItemEntity(
                                killer.m_9236_(), killer.m_20185_(), killer.m_20186_() + 0.5, killer.m_20189_(), st);
                        ent.m_32010_(10);
                        ent.m_20242_(false);
                        killer.m_9236_().m_7967_(ent);
                        // log item id + final (possibly translated) hover name
                        try {
                            net.minecraft.resources.ResourceLocation itemId = net.minecraftforge.registries.ForgeRegistries.ITEMS.getKey(item);
                            LOGGER.info("[Cyvalix][Gift] dropped {} x{} near {} (hoverName='{}')",
                                    itemId == null ? "?" : itemId.toString(), n, killer.m_7755_().getString(), st.m_41786_().getString());
                        } catch (Exception ignored) {}
                        net.minecraft.network.chat.MutableComponent tipMsg = net.minecraft.network.chat.Component.m_237110_("message.cyvalix.random_loot", net.minecraft.network.chat.Component.m_237113_(st.m_41786_().getString()), n);
                        tipMsg.m_7220_(net.minecraft.network.chat.Component.m_237115_("message.cyvalix.random_loot_dropped"));
                        Packets.S2CTipMessage.sendTo(killer, tipMsg, 2);
                    }
                }
            }

            // Stamped for every Mob killed by a player, whatever effects that player has.
            LAST_KILL_STREAK.put(killer.m_20148_(), System.currentTimeMillis());
            // Final sync covering the coin, stack and forge changes made above.
            sync(killer);
        }
    }


    // ================= 随机奖励 / 礼物 =================
    /** Built-in low-value filter list (only applied to minecraft namespace items). */
    private static final java.util.Set<String> LOW_VALUE_IDS = new java.util.HashSet<>();
    static {
        // The static block adds 10 wood types in 4 forms and 16 colours in 9 forms to the plain
        // list. A generated name with no matching item simply never matches.
        LOW_VALUE_IDS.addAll(java.util.List.of(
                // Basics & bulk materials
                "dirt","grass_block","sand","red_sand","gravel","cobblestone","stone","granite","diorite","andesite",
                "deepslate","tuff","cobbled_deepslate","sandstone","red_sandstone","clay","terracotta","glass",
                "glass_pane","grass","tall_grass","fern","large_fern","dead_bush","vine","cobweb","snow_block",
                "mud","dripstone_block",
                // Flowers & decoration
                "poppy","dandelion","azure_bluet","allium","oxeye_daisy","cornflower","lily_of_the_valley",
                "wither_rose","blue_orchid","sunflower","lilac","rose_bush","peony",
                "smooth_stone","smooth_sandstone","smooth_quartz","bone_block","calcite","end_stone",
                "purpur_block","prismarine","dark_prismarine","prismarine_bricks","sea_lantern","glowstone",
                // Plants
                "seagrass","kelp","bamboo","bamboo_block","sugar_cane"));
        // Wood variants (planks/log/leaves/sapling)
        for (String w : new String[]{"oak","spruce","birch","jungle","acacia","dark_oak","mangrove","cherry","crimson","warped"}) {
            LOW_VALUE_IDS.add(w + "_planks");
            LOW_VALUE_IDS.add(w + "_log");
            LOW_VALUE_IDS.add(w + "_leaves");
            LOW_VALUE_IDS.add(w + "_sapling");
        }
        // Color variants
        for (String c : new String[]{"white","orange","magenta","light_blue","yellow","lime","pink","gray","light_gray","cyan","purple","blue","brown","green","red","black"}) {
            LOW_VALUE_IDS.add(c + "_wool");
            LOW_VALUE_IDS.add(c + "_carpet");
            LOW_VALUE_IDS.add(c + "_terracotta");
            LOW_VALUE_IDS.add(c + "_glazed_terracotta");
            LOW_VALUE_IDS.add(c + "_concrete");
            LOW_VALUE_IDS.add(c + "_concrete_powder");
            LOW_VALUE_IDS.add(c + "_glass");
            LOW_VALUE_IDS.add(c + "_stained_glass_pane");
            LOW_VALUE_IDS.add(c + "_stained_glass");
        }
    }

    /**
     * Built by randomGiftPool when it is null, or when the low-value filter setting no longer
     * equals GIFT_POOL_LOW_FILTER; otherwise the same list is returned.
     */
    private static java.util.List<net.minecraft.world.item.Item> GIFT_POOL = null;
    private static boolean GIFT_POOL_LOW_FILTER;

    /** Build (and cache) the candidate pool from the item registry (all namespaces, excluding technical blocks/Air). */
    private static java.util.List<net.minecraft.world.item.Item> randomGiftPool() {
        boolean lowFilter = HexConfig.RANDOM_GIFT_FILTER_LOW.get();
        if (GIFT_POOL == null || GIFT_POOL_LOW_FILTER != lowFilter) {
            java.util.List<net.minecraft.world.item.Item> pool = new java.util.ArrayList<>();
            for (net.minecraft.world.item.Item it : net.minecraftforge.registries.ForgeRegistries.ITEMS.getValues()) {
                // Skips null registry values and the item compared here before any name checks.
                if (it == null || it == net.minecraft.world.item.Items.f_41852_) continue;
                net.minecraft.resources.ResourceLocation key = net.minecraftforge.registries.ForgeRegistries.ITEMS.getKey(it);
                if (key == null) continue;
                // Paths are matched by substring, so any path containing empty, spawner or barrier
                // is excluded, wherever that text appears.
                String p = key.m_135815_();
                // Exclude technical/special blocks
                if (p.contains("barrier") || p.contains("command_block") || p.contains("structure_block")
                        || p.contains("structure_void") || p.contains("jigsaw") || p.contains("debug_stick")
                        || p.contains("knowledge_book") || p.contains("spawner") || p.equals("air") || p.endsWith("_air") || p.contains("empty")) continue;
                // Also excluded by the hover name (safety net against disguised "Air" item ids)
                try {
                    // If building the display name throws, the exception is swallowed and the item
                    // still goes on to the next check.
                    String hover = new net.minecraft.world.item.ItemStack(it).m_41786_().getString();
                    if (hover != null && (hover.equalsIgnoreCase("air") || hover.equals("空气"))) continue;
                } catch (Exception ignored) {}
                if (lowFilter && "minecraft".equals(key.m_135827_()) && LOW_VALUE_IDS.contains(p)) continue;
                pool.add(it);
            }
            // List and filter flag are stored together, so the next call can compare the flag the
            // list was built with.
            GIFT_POOL = pool;
            GIFT_POOL_LOW_FILTER = lowFilter;
        }
        return GIFT_POOL;
    }

    /** Weighted extraction: roll a minecraft/other bucket by chance, then uniformly pick an item within the bucket; fall back to the entire pool if empty. */
    private static net.minecraft.world.item.Item pickGiftItem(net.minecraft.util.RandomSource random) {
        // The cached pool is split into vanilla and other buckets on every call.
        java.util.List<net.minecraft.world.item.Item> pool = randomGiftPool();
        if (pool.isEmpty()) return null;
        java.util.List<net.minecraft.world.item.Item> vanilla = new java.util.ArrayList<>();
        java.util.List<net.minecraft.world.item.Item> other = new java.util.ArrayList<>();
        for (net.minecraft.world.item.Item it : pool) {
            net.minecraft.resources.ResourceLocation k = net.minecraftforge.registries.ForgeRegistries.ITEMS.getKey(it);
            if (k != null && "minecraft".equals(k.m_135827_())) vanilla.add(it); else other.add(it);
        }
        // Example: RANDOM_GIFT_VANILLA_CHANCE 0.7 picks the vanilla bucket on 70% of rolls. If the
        // chosen bucket is empty, the whole pool is used.
        java.util.List<net.minecraft.world.item.Item> target =
                random.m_188501_() < HexConfig.RANDOM_GIFT_VANILLA_CHANCE.get().floatValue() ? vanilla : other;
        if (target.isEmpty()) target = pool;
        // Up to 8 uniform draws. If every draw is air-like the method returns null, and callers
        // then drop nothing.
        for (int tries = 0; tries < 8; tries++) {
            net.minecraft.world.item.Item cand = target.get(random.m_188503_(target.size()));
            if (cand != null && !isAirLike(cand)) return cand;
        }
        return null;
    }

    /** Whether an item is "Air-like" (Air / empty slot / has empty in id / hover name is Air) — never drop one into the player's inventory. */
    private static boolean isAirLike(net.minecraft.world.item.Item it) {
        // Applies the same path rules as the pool filter plus a display-name check. An exception
        // counts as not air-like.
        if (it == null || it == net.minecraft.world.item.Items.f_41852_) return true;
        try {
            net.minecraft.resources.ResourceLocation k = net.minecraftforge.registries.ForgeRegistries.ITEMS.getKey(it);
            if (k != null) {
                String p = k.m_135815_();
                if (p.equals("air") || p.endsWith("_air") || p.contains("empty")) return true;
            }
            String hn = new net.minecraft.world.item.ItemStack(it).m_41786_().getString();
            if (hn != null && (hn.equalsIgnoreCase("air") || hn.equals("空气"))) return true;
        } catch (Exception ignored) {}
        return false;
    }

    /**
     * Quest-reward/random gift: with probability rate drop 1~(1+round(rate)) items near the player.
     * Items are drawn from the merged pool of all namespaces, with the vanilla share set by config; silently returns if rate is 0.
     */
    public static void giftToRandom(ServerPlayer sp, double rate) {
        // Example: rate 0.4 passes on 40% of rolls and drops 1 item, since the bound 1 +
        // round(0.4) is 1. Rate 3 always passes and drops 1 to 4.
        if (rate <= 0) return;
        if (sp == null) return;
        // rate is the drop chance, capped at 100%
        if (sp.m_217043_().m_188501_() >= (float) Math.min(1.0, rate)) return;
        // The pool is filtered already; the air-like test is repeated here on the chosen item
        // before anything spawns.
        net.minecraft.world.item.Item item = pickGiftItem(sp.m_217043_());
        if (item == null || isAirLike(item)) return;  // Air / empty slots never drop
        // The count follows the same rule as random_loot in onKill: 1 + a roll below 1 +
        // round(rate).
        int n = 1 + sp.m_217043_().m_188503_(1 + (int) Math.round(rate));
        net.minecraft.world.item.ItemStack st = new net.minecraft.world.item.ItemStack(item, n);
        net.minecraft.world.entity.item.ItemEntity ent = new net.minecraft.world.entity.item.ItemEntity(
                sp.m_9236_(), sp.m_20185_(), sp.m_20186_() + 0.5, sp.m_20189_(), st);
        ent.m_32010_(10); ent.m_20242_(false);
        sp.m_9236_().m_7967_(ent);
        // Server log: item id / quantity / player (for debugging & distribution verification)
        try {
            net.minecraft.resources.ResourceLocation rl = net.minecraftforge.registries.ForgeRegistries.ITEMS.getKey(item);
            LOGGER.info("[Cyvalix][Gift] quest-reward dropped {} x{} near {}",
                    rl == null ? "?" : rl.toString(), n, sp.m_7755_().getString());
        } catch (Exception ignored) {}
        // Tip message to the player
        net.minecraft.network.chat.MutableComponent tipMsg = net.minecraft.network.chat.Component.m_237110_("message.cyvalix.random_loot",
                net.minecraft.network.chat.Component.m_237113_(st.m_41786_().getString()), n);
        tipMsg.m_7220_(net.minecraft.network.chat.Component.m_237115_("message.cyvalix.random_loot_dropped"));
        com.cyvalix.network.Packets.S2CTipMessage.sendTo(sp, tipMsg, 2);
    }
    // ================= 诅咒之火 · 挖矿联动连锁（激情燃烧） =================
    private static final Map<Item, Item> SMELT_MAP = Map.of(Items.f_151050_, Items.f_42416_, Items.f_151053_, Items.f_42417_,
            Items.f_151051_, Items.f_151052_, Items.f_41834_, Items.f_42416_, Items.f_41833_, Items.f_42417_,
            Items.f_150965_, Items.f_151052_, Items.f_150964_, Items.f_42416_, Items.f_150967_, Items.f_42417_,
            Items.f_150966_, Items.f_151052_, Items.f_41836_, Items.f_42417_);
    /**
     * Pool for mining_luck; one entry is drawn uniformly per lucky non-ore break.
     */
    private static final Item[] RARE_ORES = {Items.f_42616_, Items.f_42415_, Items.f_42417_, Items.f_42416_, Items.f_42534_,
            Items.f_42451_, Items.f_42413_};
    /**
     * Set during chainVein, so the breaks it causes read mining_vein as 0 in onBlockBreak and
     * cannot start another chain. A plain static flag shared by all players.
     */
    private static boolean VEIN_BUSY = false;
    /**
     * Keyed by the packed block position of each recorded break. onItemEntityJoin looks drops up
     * by their own packed position; entries older than 2 ticks are dropped on lookup, and those
     * older than 40 ticks by the periodic sweep in onTick.
     */
    private static final Map<Long, MiningCtx> MINING_CTX = new ConcurrentHashMap<>();

    /** Resolves the killing player; for TACZ bullets falls back to the projectile's owner. */
    private static net.minecraft.server.level.ServerPlayer resolveKiller(net.minecraft.world.damagesource.DamageSource source) {
        // A causing entity that is a server player wins directly. Otherwise only a direct entity
        // whose class name contains tacz is probed.
        if (source.m_7639_() instanceof net.minecraft.server.level.ServerPlayer sp) return sp;
        try {
            net.minecraft.world.entity.Entity direct = source.m_7640_();
            if (direct == null) return null;
            // Only traverse the owner for TACZ bullets; other projectiles are not credited to a player.
            if (!direct.getClass().getName().contains("tacz")) return null;
            // Tries each getter name by reflection and returns the first owner that is a
            // ServerPlayer. A getter absent from the class throws, is caught per name, and the
            // next one is tried.
            for (String getter : new String[]{"getOwner", "getShooter", "getCausingEntity", "getOwnerEntity", "getOwnerPlayer"}) {
                try {
                    java.lang.reflect.Method m = direct.getClass().getMethod(getter);
                    Object owner = m.invoke(direct);
                    if (owner instanceof net.minecraft.server.level.ServerPlayer sp) return sp;
                } catch (Exception ignored) {}
            }
        } catch (Exception ignored) {}
        return null;
    }

    private static boolean isTaczSource(net.minecraft.world.damagesource.DamageSource source) {
        // Class-name substring test on the direct entity. A melee hit, whose direct entity is the
        // player, never matches.
        net.minecraft.world.entity.Entity direct = source.m_7640_();
        return direct != null && direct.getClass().getName().contains("tacz");
    }

    /**
     * Null-safe dimension checks used by the end_* and nether_* keys and by end_crit.
     */
    private static boolean inEnd(net.minecraft.world.entity.Entity e) { return e != null && e.m_9236_() != null && e.m_9236_().m_46472_().equals(net.minecraft.world.level.Level.f_46430_); }
    private static boolean inNether(net.minecraft.world.entity.Entity e) { return e != null && e.m_9236_() != null && e.m_9236_().m_46472_().equals(net.minecraft.world.level.Level.f_46429_); }

    // ================= 敌方六角 =================
    @SubscribeEvent
    public static void onMobFinalizeSpawn(net.minecraftforge.event.entity.living.MobSpawnEvent.FinalizeSpawn event) {
        // Picks one player's enemy lists for a newly spawned hostile mob: the player within 24
        // blocks with the most enemy hex plus enemy forge entries, where a tie keeps the first
        // found.
        net.minecraft.world.entity.LivingEntity mob = event.getEntity();
        if (!com.cyvalix.event.WorldHexEvents.isHostile(mob)) return;
        if (mob.m_9236_().f_46443_) return;
        PlayerData best = null; net.minecraft.server.level.ServerPlayer notify = null; int bestLen = 0;
        for (net.minecraft.server.level.ServerPlayer p : mob.m_9236_().m_45976_(net.minecraft.server.level.ServerPlayer.class, mob.m_20191_().m_82400_(24))) {
            PlayerData d = ModCapabilities.get(p); if (d == null) continue;
            int len = d.getEnemyHexes().size() + d.getEnemyForges().size();
            if (len > bestLen) { bestLen = len; best = d; notify = p; }
        }
        // No player with enemy hexes within 24 blocks: fall back to all online players
        if (best == null && mob.m_20194_() != null) {
            // Runs only when nobody within 24 blocks has any entries; it then scans every online
            // player with the same rule.
            for (net.minecraft.server.level.ServerPlayer p : mob.m_20194_().m_6846_().m_11314_()) {
                PlayerData d = ModCapabilities.get(p); if (d == null) continue;
                int len = d.getEnemyHexes().size() + d.getEnemyForges().size();
                if (len > bestLen) { bestLen = len; best = d; notify = p; }
            }
        }
        // Nobody with enemy entries means no changes and no health reset.
        if (best == null || bestLen == 0) return;
        // Repeated entries raise the level
        java.util.Map<String, Integer> seen = new java.util.HashMap<>();
        // seen counts repeats, so the n-th copy of an id is applied at level n-1: three "fury"
        // entries apply levels 0, 1 and 2, each at a higher amplifier. Forge stats are counted
        // under an "F:" prefix, so a hex id and a forge stat never share a count.
        for (String id : best.getEnemyHexes()) { int lv = seen.merge(id, 1, Integer::sum) - 1; applyEnemyHex(mob, id, lv); }
        // Enemy forge: attribute modifiers with deterministic UUIDs per mob/stat/level
        for (String stat : best.getEnemyForges()) { int lv = seen.merge("F:" + stat, 1, Integer::sum) - 1; applyEnemyForge(mob, stat, lv); }
        // Health is set to the possibly raised maximum, so a max-health modifier does not leave
        // the mob part-damaged.
        mob.m_21153_(mob.m_21233_());
        // Only mobs with max health of 40 or more after the changes trigger a notice, sent to the
        // chosen player.
        if (mob.m_21233_() >= 40 && notify != null) {
            com.cyvalix.network.Packets.S2CTipMessage.sendTo(notify, net.minecraft.network.chat.Component.m_237110_(
                    "message.cyvalix.enemy_hex", mob.m_5446_(), bestLen), 0);
        }
    }

    static void applyEnemyHex(net.minecraft.world.entity.LivingEntity mob, String id, int lv) {
        // Sets a persistent hex_<id> flag, which the damage, death and tick handlers read, then
        // applies infinite-duration effects by id. Unknown ids get only the flag.
        mob.getPersistentData().m_128379_("hex_" + id, true);   // Mark only; no engine-level immunity
        // Effect amplifiers grow with the level, capped
        int amp = Math.min(2, 1 + lv);
        // amp = min(2, 1 + lv) gives 1 at level 0 and 2 from level 1 on; resAmp = min(1, lv) gives
        // 0, then 1. Three cases use min(3, 1 + lv) instead.
        int resAmp = Math.min(1, lv);
        switch (id) {
            case "fury"     -> { mobEffect(mob, net.minecraft.world.effect.MobEffects.f_19600_, amp); mobEffect(mob, net.minecraft.world.effect.MobEffects.f_19603_, amp); }
            case "swift"    -> { mobEffect(mob, net.minecraft.world.effect.MobEffects.f_19596_, 0); mobEffect(mob, net.minecraft.world.effect.MobEffects.f_19598_, amp); }
            case "bulwark"  -> { mobEffect(mob, net.minecraft.world.effect.MobEffects.f_19606_, resAmp); mobEffect(mob, net.minecraft.world.effect.MobEffects.f_19607_, 0); }
            case "shield"   -> { mobEffect(mob, net.minecraft.world.effect.MobEffects.f_19617_, Math.min(3, 1 + lv)); mobEffect(mob, net.minecraft.world.effect.MobEffects.f_19616_, Math.min(3, 1 + lv)); }
            case "regen"    -> { mobEffect(mob, net.minecraft.world.effect.MobEffects.f_19605_, amp); mobEffect(mob, net.minecraft.world.effect.MobEffects.f_19618_, amp); }
            case "phantom"  -> { mobEffect(mob, net.minecraft.world.effect.MobEffects.f_19609_, 0); mobEffect(mob, net.minecraft.world.effect.MobEffects.f_19596_, 0); }
            case "aegis"    -> { mobEffect(mob, net.minecraft.world.effect.MobEffects.f_19606_, resAmp); mobEffect(mob, net.minecraft.world.effect.MobEffects.f_19617_, Math.min(3, 1 + lv)); }
            case "titan"    -> { mobEffect(mob, net.minecraft.world.effect.MobEffects.f_19616_, Math.min(3, 1 + lv)); }
            case "aqua"     -> { mobEffect(mob, net.minecraft.world.effect.MobEffects.f_19608_, 0); mobEffect(mob, net.minecraft.world.effect.MobEffects.f_19593_, 0); mobEffect(mob, net.minecraft.world.effect.MobEffects.f_19596_, 0); }
            case "inferno"    -> { mobEffect(mob, net.minecraft.world.effect.MobEffects.f_19607_, 0); }
            case "vampiric"   -> { mobEffect(mob, net.minecraft.world.effect.MobEffects.f_19605_, 0); }
            case "volatile"   -> { mobEffect(mob, net.minecraft.world.effect.MobEffects.f_19606_, 0); }
            case "splinter"   -> { mobEffect(mob, net.minecraft.world.effect.MobEffects.f_19596_, 0); }
            case "frost"      -> { mobEffect(mob, net.minecraft.world.effect.MobEffects.f_19606_, 0); }
            // unyielding adds a +1.0 additive modifier under a UUID derived from the mob's UUID
            // only, so applying it again replaces the modifier instead of stacking it.
            case "unyielding" -> { mobEffect(mob, net.minecraft.world.effect.MobEffects.f_19607_, 0); java.util.UUID kb = java.util.UUID.nameUUIDFromBytes(("cyvalix:enemy_hex:unyielding:" + mob.m_20148_()).getBytes(java.nio.charset.StandardCharsets.UTF_8)); addEnemyMod(mob, net.minecraft.world.entity.ai.attributes.Attributes.f_22278_, kb, 1.0, net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.ADDITION); }
            default -> {}
        }
    }

    private static void mobEffect(net.minecraft.world.entity.LivingEntity mob, net.minecraft.world.effect.MobEffect eff, int amp) {
        // Duration Integer.MAX_VALUE keeps the effect for the mob's whole life.
        mob.m_7292_(new net.minecraft.world.effect.MobEffectInstance(eff, Integer.MAX_VALUE, amp, false, false));
    }

    static void applyEnemyForge(net.minecraft.world.entity.LivingEntity mob, String stat, int lv) {
        // The UUID is derived from the mob UUID, the stat and the level, so each repeated level
        // adds a separate modifier, while reapplying the same level replaces its own. Two "hp"
        // entries add two ×0.45 MULTIPLY_BASE modifiers, +90% of base.
        java.util.UUID uid = java.util.UUID.nameUUIDFromBytes(("cyvalix:enemy_forge:" + mob.m_20148_() + ":" + stat + ":" + lv).getBytes(java.nio.charset.StandardCharsets.UTF_8));
        switch (stat) {
            case "hp"    -> addEnemyMod(mob, net.minecraft.world.entity.ai.attributes.Attributes.f_22276_, uid, 0.45, net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.MULTIPLY_BASE);
            case "atk"   -> addEnemyMod(mob, net.minecraft.world.entity.ai.attributes.Attributes.f_22281_, uid, 0.40, net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.MULTIPLY_BASE);
            case "armor" -> addEnemyMod(mob, net.minecraft.world.entity.ai.attributes.Attributes.f_22284_, uid, 6, net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.ADDITION);
            case "speed" -> addEnemyMod(mob, net.minecraft.world.entity.ai.attributes.Attributes.f_22279_, uid, 0.09, net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.MULTIPLY_BASE);
            case "kb"    -> addEnemyMod(mob, net.minecraft.world.entity.ai.attributes.Attributes.f_22278_, uid, 0.4, net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.ADDITION);
            case "aspd"  -> addEnemyMod(mob, net.minecraft.world.entity.ai.attributes.Attributes.f_22283_, uid, 0.35, net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.MULTIPLY_BASE);
            case "tough" -> addEnemyMod(mob, net.minecraft.world.entity.ai.attributes.Attributes.f_22285_, uid, 2, net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.ADDITION);
            case "knock" -> addEnemyMod(mob, net.minecraft.world.entity.ai.attributes.Attributes.f_22282_, uid, 1.5, net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.ADDITION);
            case "range" -> addEnemyMod(mob, net.minecraft.world.entity.ai.attributes.Attributes.f_22277_, uid, 0.5, net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.MULTIPLY_BASE);
            case "jump"  -> addEnemyMod(mob, net.minecraft.world.entity.ai.attributes.Attributes.f_22288_, uid, 0.5, net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.ADDITION);
            case "vital" -> addEnemyMod(mob, net.minecraft.world.entity.ai.attributes.Attributes.f_22276_, uid, 30, net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.ADDITION);
            case "might" -> addEnemyMod(mob, net.minecraft.world.entity.ai.attributes.Attributes.f_22281_, uid, 8, net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.ADDITION);
            default      -> {}
        }
    }

    private static void addEnemyMod(net.minecraft.world.entity.LivingEntity mob, net.minecraft.world.entity.ai.attributes.Attribute attr,
                                    java.util.UUID uid, double amount, net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation op) {
        net.minecraft.world.entity.ai.attributes.AttributeInstance inst = mob.m_21051_(attr);
        // Entities without this attribute are skipped.
        if (inst == null) return;
        // An existing modifier with the same UUID is removed first, so the add below never meets a
        // duplicate UUID.
        if (inst.m_22111_(uid) != null) inst.m_22120_(uid);
        inst.m_22125_(new net.minecraft.world.entity.ai.attributes.AttributeModifier(uid, "cyvalix_enemy_forge", amount, op));
    }

    private static boolean hasEnemyHex(net.minecraft.world.entity.LivingEntity mob, String id) {
        // Reads the flag written by applyEnemyHex. An absent key reads as false.
        return mob.getPersistentData().m_128471_("hex_" + id);
    }


    /**
     * Keys fetched in one effectBatch call on every player tick. A key read from eff in onTick but
     * not listed here would always read 0.
     */
    private static final Set<String> TICK_EFFECT_KEYS = Set.of("tacz_bipod", "tacz_strafe", "tacz_reload_haste", "tacz_swap_strike",
            "tacz_barrage", "tacz_tracking", "tacz_crit_chain", "regen", "stand_power", "ascend");

    /**
     * Order matters: at each depth findAmmoInt returns the first of these keys present as an INT
     * tag, and its index picks the key name written back.
     */
    private static final String[] AMMO_KEYS = {"GunCurrentAmmoCount","AmmoCount","ammoCount","Ammo","ammo","MagAmmoCount","MagazineAmmoCount","CurrentAmmo","BulletCount","AmmoAmount","ammo_amount"};



    @SubscribeEvent
    public static void onEnemyHexDealDamage(LivingDamageEvent event) {
        // The attacker is the causing entity, so projectiles fired by a flagged mob also trigger
        // inferno and vampiric.
        if (!(event.getSource().m_7639_() instanceof LivingEntity mob)) return;
        if (!WorldHexEvents.isHostile(mob)) return;
        if (mob.m_9236_().f_46443_) return;
        if (event.getEntity() == mob) return; // skip damage the mob deals to itself

        if (hasEnemyHex(mob, "inferno"))
            event.getEntity().m_20254_(5);

        // vampiric heals 30% of the damage amount: 10 damage heals 3.
        if (hasEnemyHex(mob, "vampiric"))
            mob.m_5634_(event.getAmount() * 0.3f);
    }

    @SubscribeEvent
    public static void onEnemyHexDeath(LivingDeathEvent event) {
        LivingEntity mob = event.getEntity();
        // Runs for any hostile death, separately from onKill, which handles the player's rewards.
        if (!WorldHexEvents.isHostile(mob)) return;
        if (mob.m_9236_().f_46443_) return;

        if (hasEnemyHex(mob, "volatile")) {
            // Strength 2.5 with the NONE interaction and no causing entity.
            mob.m_9236_().m_254849_(null, mob.m_20185_(), mob.m_20186_(), mob.m_20189_(), 2.5f, Level.ExplosionInteraction.NONE);
        }

        // Two children of the same type spawn 0.9 blocks to either side at half their max health,
        // flagged hex_split_child. This code copies none of the parent's hex flags to them.
        if (hasEnemyHex(mob, "splinter") && mob.m_9236_() instanceof ServerLevel sl) {
            for (int i = 0; i < 2; i++) {
                Entity e = mob.m_6095_().m_20615_(sl);
                if (e instanceof LivingEntity sm && WorldHexEvents.isHostile(sm)) {
                    sm.m_7678_(mob.m_20185_() + (i == 0 ? 0.9 : -0.9), mob.m_20186_(), mob.m_20189_(), mob.m_146908_(), 0);
                    sm.m_21153_(sm.m_21233_() * 0.5f);
                    sm.getPersistentData().m_128379_("hex_split_child", true);
                    sl.m_7967_(sm);
                }
            }
        }
    }

    @SubscribeEvent
    public static void onEnemyHexTick(LivingEvent.LivingTickEvent event) {
        LivingEntity mob = event.getEntity();
        if (!WorldHexEvents.isHostile(mob)) return;
        if (mob.m_9236_().f_46443_) return;
        // Runs every 20 ticks of the mob's own tick count. The frost flag is read directly under
        // the same key hasEnemyHex builds.
        if (mob.f_19797_ % 20 != 0) return;
        if (!mob.getPersistentData().m_128471_("hex_frost")) return;

        // Each server player within 8 blocks gets the effect for 60 ticks at amplifier 0; since
        // this repeats every 20 ticks, it stays on while they remain in range.
        for (ServerPlayer p : mob.m_9236_().m_45976_(ServerPlayer.class, mob.m_20191_().m_82400_(8)))
            p.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 60, 0, false, false));
    }

    // ======================== LOOT & XP ========================

    @SubscribeEvent
    public static void onLootDrops(LivingDropsEvent event) {
        ServerPlayer killer = resolveKiller(event.getSource());
        if (killer == null) return;
        PlayerData data = ModCapabilities.get(killer);
        if (data == null) return;

        // Only a positive value matters; its size does not change the result.
        double d = effect(data, "loot_double");
        if (d <= 0) return;

        // Every dropped stack is doubled and clamped to its max stack size: 40 of a 64-stack item
        // become 64, and 3 become 6.
        for (ItemEntity ie : event.getDrops()) {
            ItemStack st = ie.m_32055_();
            if (!st.m_41619_())
                st.m_41764_(Math.min(st.m_41741_(), st.m_41613_() * 2));
        }
    }

    @SubscribeEvent
    public static void onXpDrop(LivingExperienceDropEvent event) {
        if (!(event.getAttackingPlayer() instanceof ServerPlayer sp)) return;
        PlayerData data = ModCapabilities.get(sp);
        if (data == null) return;

        // Example: 10 experience with xp_bonus 0.35 becomes (int) 13.5 = 13. scholar is an alias
        // of xp_bonus in effect.
        double bonus = effect(data, "xp_bonus");
        if (bonus > 0)
            event.setDroppedExperience((int)(event.getDroppedExperience() * (1 + bonus)));
    }

    @SubscribeEvent
    public static void onDamageDealt(LivingDamageEvent event) {
        // 攻击侧: 仅当攻击者是服务端玩家时处理
        if (!(event.getSource().m_7639_() instanceof Player p)) return;
        // Handles damage dealt by a player. The EXTRA_BUSY and MULTI_BUSY guards below keep the
        // nested damage events caused here from re-entering.
        if (!(p instanceof ServerPlayer sp)) return;
        if (EXTRA_BUSY) return; // 额外伤害结算中: 防递归
        // 追加射击结算中: 防递归
        if (MULTI_BUSY.contains(sp.m_20148_())) return;
        PlayerData data = ModCapabilities.get(sp);
        if (data == null) return;
        LivingEntity target = event.getEntity();
        float amount = event.getAmount();
        // Zero or negative amounts apply nothing.
        if (amount <= 0) return;
        // Damage whose source name contains thorns goes on only when all_damage_proc is positive.
        boolean thornsHit = event.getSource().m_19385_().contains("thorns");
        if (thornsHit && effect(data, "all_damage_proc") <= 0) return;
        // Marks combat for ascend on every counted hit.
        ASCEND_LAST.put(sp.m_20148_(), System.currentTimeMillis());
        // 生命偷取合并: 基础 + 复仇生存(<50%) + 潮汐(满血)
        double lifesteal = effect(data, "lifesteal");
        // hpRatio is taken before the lifesteal heal, so the later low_hp_power, full_hp_crit and
        // surge checks see health as it was before this hit healed.
        float hpRatio = sp.m_21223_() / Math.max(1f, sp.m_21233_());
        double vamp = effect(data, "vamp_rage");
        // Example: lifesteal 0.1 plus vamp_rage 0.05 below half health gives 0.2, and surge 0.2 at
        // full health adds 0.1 more. The heal is the original amount × lifesteal, before this
        // handler's multipliers.
        if (vamp > 0 && hpRatio < 0.5f) lifesteal += vamp * 2.0;
        double surge = effect(data, "surge");
        if (surge > 0 && hpRatio >= 1f) lifesteal += surge * 0.5;
        if (lifesteal > 0) {
            // 生命偷取超出满血 -> 转为护盾
            healWithOverflow(sp, amount * (float) lifesteal, effect(data, "overshield"));
        }

        // 暴击
        float dmgMul = 1f;
        // Every bonus below multiplies into dmgMul, which is applied once through setAmount.
        // Extra-damage procs after that use the original amount, not the boosted one.
        double crit = effect(data, "crit");
        if (inEnd(sp)) crit += effect(data, "end_crit");
        double btb = effect(data, "back_to_basics");
        // back_to_basics 0.5 multiplies damage by 1.5 and lowers crit chance by 0.2, never below
        // 0.
        if (btb > 0) {
            dmgMul *= (float) (1 + btb);
            crit = Math.max(0, crit - btb * 0.4); // 返璞归真: 降低暴击率 -> 提高基础伤害
        }
        // A crit multiplies by 1.5 × (1 + crit_damage); crit_damage 0.4 gives 2.1.
        if (crit > 0 && sp.m_217043_().m_188501_() < (float) crit) {
            dmgMul *= 1.5f * (float) (1 + effect(data, "crit_damage"));
        }
        // combo_crit(连击): 每 4 次攻击必定暴击
        double comboCrit = effect(data, "combo_crit");
        if (comboCrit > 0) {
            // merge returns the new count. The 4th hit resets it to 0 and crits even if the random
            // crit also landed, so the two multipliers stack.
            int cc = COMBO_COUNT.merge(sp.m_20148_(), 1, Integer::sum);
            if (cc >= 4) {
                COMBO_COUNT.put(sp.m_20148_(), 0);
                dmgMul *= 1.5f * (float) (1 + effect(data, "crit_damage"));
            }
        } else {
            COMBO_COUNT.remove(sp.m_20148_());
        }

        // 近战/TACZ/远程判定: 按直接伤害来源区分
        Entity direct = event.getSource().m_7640_();
        // melee means the direct entity is the player itself; tacz means another direct entity
        // whose class name contains tacz; ranged means any other non-null direct entity. A null
        // direct entity is none of the three.
        boolean melee = direct == sp;
        boolean tacz = !melee && direct != null && direct.getClass().getName().contains("tacz");
        boolean ranged = !melee && !tacz && direct != null;
        if (melee) dmgMul *= (float) (1 + effect(data, "melee_power"));
        if (ranged) dmgMul *= (float) (1 + effect(data, "ranged_power"));
        // 双重投射: 概率伤害翻倍
        double twinShot = effect(data, "twin_shot");
        // twin_shot is a chance to double the multiplier built so far.
        if (twinShot > 0 && sp.m_217043_().m_188501_() < (float) twinShot) {
            dmgMul *= 2.0f;
        }
        // 维度增伤
        if (inEnd(sp)) dmgMul *= (float) (1 + effect(data, "end_damage"));
        else if (inNether(sp)) dmgMul *= (float) (1 + effect(data, "nether_damage"));
        // TACZ 枪械加成
        if (tacz) {
            dmgMul *= (float) (1 + effect(data, "tacz_power"));
            double tc = effect(data, "tacz_crit"), critChain = effect(data, "tacz_crit_chain");
            double chainBonus = 0;
            // With no entry the default 0 is already past, so the chain bonus cannot apply.
            if (critChain > 0 && System.currentTimeMillis() < CRIT_CHAIN_UNTIL.getOrDefault(sp.m_20148_(), 0L)) {
                chainBonus = critChain; // 暴击链: 窗口内暴击率额外 +
            }
            boolean isCrit = (tc + chainBonus) > 0 && sp.m_217043_().m_188501_() < (float) (tc + chainBonus);
            double lastCrit = effect(data, "tacz_last_crit");
            // currentTaczAmmo returns -1 when the count is unknown, so only a reading of exactly 1
            // forces the crit.
            if (lastCrit > 0 && currentTaczAmmo(sp) == 1) isCrit = true; // 余弹暴击: 最后一发必暴击
            if (isCrit) {
                dmgMul *= 1.5f;
                if (critChain > 0) CRIT_CHAIN_UNTIL.put(sp.m_20148_(), System.currentTimeMillis() + 3000L);
            }
            // 双弹(tacz_double_shot): 暴击时再补一发同伤害
            double doubleShot = effect(data, "tacz_double_shot");
            // The extra hit uses the same source and amount × dmgMul as built so far, before the
            // distance and later gun bonuses. While it runs, MULTI_BUSY makes the nested event
            // return at once, and the remove after the try runs even if the hit throws an
            // Exception.
            if (isCrit && doubleShot > 0 && target != null && target.m_6084_()
                    && !MULTI_BUSY.contains(sp.m_20148_())) {
                MULTI_BUSY.add(sp.m_20148_());
                try { if (target.m_6084_()) target.m_6469_(event.getSource(), amount * dmgMul); } catch (Exception ignored) {}
                MULTI_BUSY.remove(sp.m_20148_());
            }
            // 近距离加成 / 远距离加成
            if (target != null) {
                // Distance below 5 gets tacz_close_power, above 15 gets tacz_far_power, and 5 to
                // 15 gets neither.
                double dist = sp.m_20270_(target);
                if (dist < 5) dmgMul *= (float) (1 + effect(data, "tacz_close_power"));
                else if (dist > 15) dmgMul *= (float) (1 + effect(data, "tacz_far_power"));
            }
            // 末发加成: 剩 1 发时增伤
            double lastShot = effect(data, "tacz_last_shot");
            if (lastShot > 0 && currentTaczAmmo(sp) == 1) dmgMul *= (float) (1 + lastShot);
            // 锁定: 4s 窗口内连续命中时伤害加成
            double steady = effect(data, "tacz_steady");
            if (steady > 0) {
                long now = System.currentTimeMillis();
                Long su = STEADY_UNTIL.get(sp.m_20148_());
                if (su != null && now < su) dmgMul *= (float) (1 + steady);
                // Refreshed on every gun hit while tacz_steady is owned.
                STEADY_UNTIL.put(sp.m_20148_(), now + 4000L);
            } else {
                // 无此效果时清除记录
                STEADY_UNTIL.remove(sp.m_20148_());
            }
            // 蹲射 / 空战
            double crouch = effect(data, "tacz_crouch");
            if (crouch > 0 && sp.m_6047_()) dmgMul *= (float) (1 + crouch);
            double airborne = effect(data, "tacz_airborne");
            if (airborne > 0 && !sp.m_20096_()) dmgMul *= (float) (1 + airborne);
            // 支架(bipod): 站定开火(>=1s 未移动)伤害加成
            double bipod = effect(data, "tacz_bipod");
            if (bipod > 0 && (System.currentTimeMillis() - LAST_MOVE.getOrDefault(sp.m_20148_(), 0L)) >= 1000L) {
                dmgMul *= (float) (1 + bipod);
            }
            // 背水(low_ammo): 弹量不高于 30% 增伤
            double lowAmmo = effect(data, "tacz_low_ammo");
            if (lowAmmo > 0) {
                ItemStack gun = sp.m_21205_();
                if (!gun.m_41619_() && gun.m_41782_()) {
                    // findAmmoInt returns {key index, value}, and only a positive count goes on.
                    int[] ammo = findAmmoInt(gun.m_41783_(), 0);
                    if (ammo != null && ammo[1] > 0) {
                        int cur = sanitizeAmmo(ammo[1]), max = taczMaxAmmo(sp, gun.m_41783_());
                        // cur × 10 ≤ max × 3 tests for 30% in integers: 9 of 30 qualifies (90 ≤
                        // 90) and 10 does not. A max of -1, meaning the gun's data could not be
                        // read, skips the bonus.
                        if (max > 0 && cur * 10 <= max * 3) dmgMul *= (float) (1 + lowAmmo);
                    }
                }
            }
            // 渴弹(siphon): 命中概率 +1 子弹
            double siphon = effect(data, "tacz_siphon");
            if (siphon > 0 && sp.m_217043_().m_188501_() < (float) siphon) {
                // Adds one round to the main-hand gun if it is below its maximum.
                addOneTaczAmmo(sp);
            }
            // 快填: 换弹后短时间射击伤害加成
            double reloadHaste = effect(data, "tacz_reload_haste");
            if (reloadHaste > 0 && System.currentTimeMillis() < RELOAD_UNTIL.getOrDefault(sp.m_20148_(), 0L)) {
                dmgMul *= (float) (1 + reloadHaste);
            }
            // 抢出: 切枪后短时间开火伤害加成
            double swapStrike = effect(data, "tacz_swap_strike");
            if (swapStrike > 0 && System.currentTimeMillis() < SWAP_UNTIL.getOrDefault(sp.m_20148_(), 0L)) {
                dmgMul *= (float) (1 + swapStrike);
            }
            // 满弹膛: 弹量满时增伤
            double fullAmmo = effect(data, "tacz_full_ammo");
            if (fullAmmo > 0) {
                ItemStack gun = sp.m_21205_();
                if (!gun.m_41619_() && gun.m_41782_()) {
                    int[] ammo = findAmmoInt(gun.m_41783_(), 0);
                    if (ammo != null && ammo[1] > 0) {
                        int cur = sanitizeAmmo(ammo[1]), max = taczMaxAmmo(sp, gun.m_41783_());
                        // Only a count at or above the gun's read maximum counts as full; an
                        // unknown maximum never does.
                        if (max > 0 && cur >= max) dmgMul *= (float) (1 + fullAmmo);
                    }
                }
            }
            // 游侠(strafe): 移动中开火伤害
            double strafe = effect(data, "tacz_strafe");
            if (strafe > 0 && (System.currentTimeMillis() - LAST_MOVE.getOrDefault(sp.m_20148_(), 0L)) < 1000L) {
                dmgMul *= (float) (1 + strafe);
            }
            // 双持(dual_wield): 副手也是 tacz 物品时增伤
            double dual = effect(data, "tacz_dual_wield");
            if (dual > 0) {
                ItemStack off = sp.m_21206_();
                if (!off.m_41619_()) {
                    ResourceLocation offRl = ForgeRegistries.ITEMS.getKey(off.m_41720_());
                    // Only the registry namespace is checked, so any off-hand item from the tacz
                    // namespace counts, not only guns.
                    if (offRl != null && "tacz".equals(offRl.m_135827_())) {
                        dmgMul *= (float) (1 + dual);
                    }
                }
            }
            // 致盲(blindness): 命中概率给目标失明
            double blind = effect(data, "tacz_blind");
            if (blind > 0 && target != null) {
                if (sp.m_217043_().m_188501_() < (float) blind) {
                    // 60 ticks at amplifier 0 on a successful roll.
                    target.m_7292_(new MobEffectInstance(MobEffects.f_19610_, 60, 0));
                }
            }
            // 齐射(barrage): 1.5s 窗口内命中 -> 每 hit 叠 N% 伤害(上限 15 hit)
            double barrage = effect(data, "tacz_barrage");
            if (barrage > 0) {
                long nowB = System.currentTimeMillis();
                Integer hits = BAR_HITS.get(sp.m_20148_());
                long lastHit = BAR_LAST_HIT.getOrDefault(sp.m_20148_(), 0L);
                // Example: barrage 0.02 on a 6th hit within 1500 ms of the last gives ×1.12. A
                // pause longer than that restarts at 1, which gives ×1.02.
                if (nowB - lastHit < 1500L) {
                    hits = hits == null ? 1 : Math.min(hits + 1, 15);
                } else {
                    hits = 1;
                }
                BAR_HITS.put(sp.m_20148_(), hits);
                BAR_LAST_HIT.put(sp.m_20148_(), nowB);
                dmgMul *= (float) (1 + barrage * hits);
            }
            // 追击(tracking): 同一目标 5s 内连击命中叠 N% (上限 5 层)
            double tracking = effect(data, "tacz_tracking");
            if (tracking > 0 && target != null) {
                long nowT = System.currentTimeMillis();
                Map<UUID, long[]> tr = TACZ_TRACK.computeIfAbsent(sp.m_20148_(), k -> new ConcurrentHashMap<>());
                long[] st = tr.get(target.m_20148_());
                int tkHits = 1;
                // Example: tracking 0.05 on the third hit on one target within 5 seconds gives
                // ×1.15. Each target keeps its own count.
                if (st != null && nowT - st[1] < 5000L) {
                    tkHits = Math.min((int) st[0] + 1, 5);
                }
                tr.put(target.m_20148_(), new long[]{tkHits, nowT});
                dmgMul *= (float) (1 + tracking * tkHits);
            }
            // 穿甲(pierce): 目标护甲越高加成越高
            double pierce = effect(data, "tacz_pierce");
            if (pierce > 0 && target != null) {
                AttributeInstance ai = target.m_21051_(Attributes.f_22284_);
                double armor = ai == null ? 0 : Math.max(0, ai.m_22135_());
                // armor 25 with pierce 0.4 gives ×1.2; armor of 50 or more gives the full ×1.4.
                double armorShare = Math.min(armor / 50.0, 1.0); // 护甲高 -> 更多加成
                dmgMul *= (float) (1 + armorShare * pierce);
            }
        }
        // 每层 +1% 伤害
        int standLayers = STAND_LAYERS.getOrDefault(sp.m_20148_(), 0);
        if (standLayers > 0) dmgMul *= (float) (1 + standLayers * 0.01);
        // 疾行(mobi_power): 按当前移速增伤
        double mobi = effect(data, "mobi_power");
        if (mobi > 0) {
            AttributeInstance spd = sp.m_21051_(Attributes.f_22279_);
            if (spd != null) {
                double speed = spd.m_22135_();
                // Uses the attribute value read here × 10: a value of 0.13 with mobi_power 0.5
                // gives ×1.65.
                dmgMul *= (float) (1 + mobi * speed * 10.0);
            }
        }
        if (target != null) {
            double tRatio = target.m_21223_() / Math.max(1f, target.m_21233_());
            float execThr = HexConfig.EXECUTE_THRESHOLD.get().floatValue();
            // The threshold is raised by 0.03 only when all three executioner hexes are owned.
            if (hasCombo(data, "hex_executioner", "hex_executioner_eternal", "hex_fatal_wound")) execThr += 0.03f;
            // The bonus is min(cap, execute): execute 0.3 under a cap of 0.25 gives ×1.25.
            if (tRatio < execThr) {
                // 处决叠伤: 低血目标额外伤害
                dmgMul *= 1f + Math.min(executeCapFor(data), (float) effect(data, "execute"));
                // 收割: 处决命中后 1.5s 窗口
                if (effect(data, "collector") > 0) {
                    EXEC_HIT_UNTIL.put(target.m_20148_(), System.currentTimeMillis() + 1500L);
                }
            }
            // Max health of 40 or more counts as a boss here, the same line used by bounty and by
            // the elite tier in rollCoins.
            if (target.m_21233_() >= 40) {
                dmgMul *= (float) (1 + effect(data, "boss_power")); // 屠杀: 打 Boss(最大生命>=40)增伤
            }
            if (target.m_6336_() == MobType.f_21641_) {
                dmgMul *= (float) (1 + effect(data, "enchant_smite") + effect(data, "goety_soul")); // Smite/亡魂: 不死族增伤
            }
            if (target.m_6336_() == MobType.f_21642_) {
                dmgMul *= (float) (1 + effect(data, "enchant_arthropod")); // Bane: 节肢动物增伤
            }
        }
        // Below 35% health, low_hp_power applies.
        if (hpRatio < 0.35f) dmgMul *= (float) (1 + effect(data, "low_hp_power"));
        if (hpRatio >= 1f) {
            double fc = effect(data, "full_hp_crit");
            // full_hp_crit is its own ×1.5 roll, independent of the crits above; surge at full
            // health adds damage on top of its lifesteal part.
            if (fc > 0 && sp.m_217043_().m_188501_() < (float) fc) dmgMul *= 1.5f;
            if (surge > 0) dmgMul *= (float) (1 + surge);
        }
        if (sp.m_9236_().m_46462_()) dmgMul *= (float) (1 + effect(data, "night_power"));
        // 近 3s 有击杀 -> 临时 +% 伤害 (kill_streak)
        if (System.currentTimeMillis() - LAST_KILL_STREAK.getOrDefault(sp.m_20148_(), 0L) < 3000L) {
            dmgMul *= (float) (1 + effect(data, "kill_streak"));
        }
        // 狂怒(rampage): 窗口内 +% 伤害
        if (System.currentTimeMillis() < RAMPAGE_UNTIL.getOrDefault(sp.m_20148_(), 0L)) {
            dmgMul *= (float) (1 + effect(data, "rampage"));
        }

        // 升华(ascend): 累计 160 tick 后增伤
        double ascendDmg = effect(data, "ascend");
        // ASCEND_TICKS counts ticks of unbroken combat, so the bonus starts after 160 ticks, which
        // is 8 seconds at 20 ticks per second.
        if (ascendDmg > 0 && ASCEND_TICKS.getOrDefault(sp.m_20148_(), 0) >= 160) {
            dmgMul *= (float) (1 + ascendDmg);
        }
        // 世界环境叠加 buff/debuff(玩家造成伤害加成)
        if (sp.m_9236_() instanceof ServerLevel whLevel) {
            double whDmg = WorldHexEvents.playerDamageMult(whLevel);
            if (whDmg != 0) dmgMul *= (float) (1 + whDmg);
            // The neutral-target bonus stacks on top of the general world damage multiplier.
            if (target != null && WorldHexEvents.isNeutral(target)) {
                double whVsNeutral = WorldHexEvents.playerDmgVsNeutral(whLevel);
                if (whVsNeutral != 0) dmgMul *= (float) (1 + whVsNeutral);
            }
        }
        // 复仇(vengeance): 窗口内下一次攻击增伤, 触发后消耗
        double vg = effect(data, "vengeance");
        if (vg > 0) {
            // Consumed on use: the entry is removed, so only the first hit inside the window is
            // boosted.
            Long until = VENGE_UNTIL.get(sp.m_20148_());
            if (until != null && System.currentTimeMillis() < until) {
                dmgMul *= (float) (1 + vg);
                VENGE_UNTIL.remove(sp.m_20148_());
            }
        }
        // Changes the amount only when some multiplier applied. event.getAmount() then returns the
        // boosted value, which the multi-shot below repeats.
        if (dmgMul != 1f) event.setAmount(amount * dmgMul);
        // 多重射击: 命中概率再造成一次同等伤害
        double multi = effect(data, "tacz_multi_shot");
        // Multi-shot repeats the final boosted amount, unlike double-shot, which used the partial
        // multiplier.
        if (multi > 0 && target != null && target.m_6084_() && !MULTI_BUSY.contains(sp.m_20148_())) {
            if (sp.m_217043_().m_188501_() < (float) multi) {
                MULTI_BUSY.add(sp.m_20148_());
                try { if (target.m_6084_()) target.m_6469_(event.getSource(), event.getAmount()); } catch (Exception ignored) {}
                MULTI_BUSY.remove(sp.m_20148_());
            }
        }

        // A dead target ends the handler here, before any on-hit procs, stacks or syncs.
        if (target == null || !target.m_6084_()) return;
        // The drake multiplier, fed to gainWithMult for the onhit stack_attr gains below.
        double onHitMult = drakeMult(data);
        boolean attrStacked = false;

        // on-hit 效果
        double fireBlade = effect(data, "fire_blade");
        if (fireBlade > 0) {
            // Sets the target burning, and if it is then burning, adds 4% of the original amount ×
            // fire_blade as extra damage.
            target.m_20254_(2);
            if (target.m_6060_()) {
                extraDamage(sp, target, amount * 0.04f * (float) fireBlade);
            }
        }
        // Read here but used after the keyed stacks, together with dance_blade.
        double crescendoMult = effect(data, "crescendo");
        double poisonBlade = effect(data, "poison_blade");
        // Amplifier is (int) poison_blade - 1, clamped at 0: 2.7 gives 1.
        if (poisonBlade > 0) applyTo(target, MobEffects.f_19614_, 60, Math.max(0, (int) poisonBlade - 1));
        double pierceBlade = effect(data, "pierce_blade");
        if (pierceBlade > 0) extraDamage(sp, target, amount * 0.03f * (float) pierceBlade);
        double lightningBlade = effect(data, "lightning_blade");
        // Chance is 15% × lightning_blade, capped at 1. A hit arcs 30% of the original amount to
        // every other living entity within 2.5 blocks of the target.
        if (lightningBlade > 0 && sp.m_217043_().m_188501_() < Math.min(1f, 0.15f * (float) lightningBlade))
            chainLightning(sp, target, amount * 0.3f, 2.5);
        // 链式闪电(chain_lightning): 概率触发, 1s 冷却
        double chain = effect(data, "chain_lightning");
        // Needs both the chance roll and the cooldown to have passed; then it arcs 50% of the
        // original amount within 3 blocks.
        if (chain > 0 && sp.m_217043_().m_188501_() < (float) chain
                && System.currentTimeMillis() >= CHAIN_UNTIL.getOrDefault(sp.m_20148_(), 0L)) {
            CHAIN_UNTIL.put(sp.m_20148_(), System.currentTimeMillis() + 1000L);
            chainLightning(sp, target, amount * 0.5f, 3.0);
        }
        double danceBlade = effect(data, "dance_blade");
        if (danceBlade > 0) {
            AttributeInstance asi = sp.m_21051_(Attributes.f_22283_);
            double aspd = asi == null ? 0 : asi.m_22135_();
            // Example: attack speed 1.6 with dance_blade 0.5 gives the original amount × 0.08 ×
            // 0.5 × 0.6, which is 2.4% of it.
            if (aspd > 1.0) extraDamage(sp, target, amount * 0.08f * (float) danceBlade * (float) (aspd - 1.0));
        }
        double bloodlustBlade = effect(data, "bloodlust_blade");
        // Below half the player's max health, the player heals 2% and deals 6% extra of the
        // original amount, both × bloodlust_blade.
        if (bloodlustBlade > 0 && sp.m_21223_() < sp.m_21233_() * 0.5f) {
            sp.m_5634_(amount * 0.02f * (float) bloodlustBlade);
            extraDamage(sp, target, amount * 0.06f * (float) bloodlustBlade);
        }
        double reaperBlade = effect(data, "reaper_blade");
        if (reaperBlade > 0) {
            float tr = target.m_21223_() / Math.max(1f, target.m_21233_());
            // A target under 35% health takes an extra 30% × reaper_blade of the original amount.
            if (tr < 0.35f) extraDamage(sp, target, amount * 0.3f * (float) reaperBlade);
        }
        // execute_pct: 按目标最大生命/当前生命比例造成额外伤害
        double execPct = effect(data, "execute_pct");
        if (execPct > 0) {
            // Example: execute_pct 0.05 on a target at 40 of 100 HP, with both weights 0.5, gives
            // 2.5 + 1.0 = 3.5.
            float pctDmg = (float) (target.m_21233_() * execPct * HexConfig.EXECUTE_PCT_MAX_WEIGHT.get()
                    + target.m_21223_() * execPct * HexConfig.EXECUTE_PCT_CUR_WEIGHT.get());
            if (pctDmg > 0) extraDamage(sp, target, pctDmg);
        }
        // 叠层加伤: 读出 data.getStack(key).value, 换算为 extraDamage
        boolean hexStacked = false;
        // 世界状态对永久层叠层概率的加成
        double whPermGain = (sp.m_9236_() instanceof ServerLevel whLevel)
                ? WorldHexEvents.permStackGainBonus(whLevel) : 0.0;

        // 叠层类 hex 数量越多, 命中叠层越快
        double comboGain = 1.0;
        int stackHexCount = countStackHexes(data);
        // Counts stack hexes, so that more of them make hit stacking faster: 2 give ×1.2 and 4
        // give ×1.4.
        if (stackHexCount >= 4)      comboGain = 1.4;
        else if (stackHexCount >= 2) comboGain = 1.2;

        // 战斗/永久叠层（按 def.stack.key 独立计层）
        ServerLevel hitLevel = (ServerLevel) sp.m_9236_();
        // stackGainMul × comboGain is the amount added to each non-kill keyed stack per hit:
        // stack_gain 0.1 with three stack hexes gives 1.1 × 1.2 = 1.32.
        double stackGainMul = 1.0 + effect(data, "stack_gain") + effect(data, "stack_growth");
        double capMul = stackCapMultiplier(data, hitLevel);
        for (PlayerData.HexEntry e : data.getHexes()) {
            HextechDefinition sdef = HextechRegistry.get(e.id);
            if (sdef == null || sdef.stack == null || sdef.event == null) continue;
            // onKill=true 的叠层只随击杀累加, 不在命中时加
            boolean killStack = sdef.stack.onKill;
            // Hexes whose stacks grow on kills skip the add here, but still deal their per-stack
            // damage below.
            if (!killStack) {
                if (data.getStack(sdef.stack.key) == null)
                    data.putStack(new PlayerData.StackEntry(sdef.stack.key, sdef.stack.cap,
                            sdef.stack.combat, sdef.stack.decayDelay, sdef.stack.decayRate));
                data.addStack(sdef.stack.key, stackGainMul * comboGain, capMul);
            }
            // 从 sdef.event 解析 "key:每层伤害" 条目, 乘以 hex 等级
            double perStack = 0;
            // Sums tokens whose key equals the stack key, times level: "rage:0.01" on a level 2
            // hex gives 0.02 per stack.
            for (String token : eventTokens(sdef.event)) {
                int ci = token.indexOf(':');
                if (ci <= 0) continue;
                if (!token.substring(0, ci).equals(sdef.stack.key)) continue;
                try { perStack += Double.parseDouble(token.substring(ci + 1)) * e.level; } catch (Exception ignored) {}
            }
            PlayerData.StackEntry s = data.getStack(sdef.stack.key);
            // 永久叠层上限: 配置值 <= 0 时按玩家数据计算
            int pCapP = HexConfig.PERMANENT_STACK_CAP.get();
            if (pCapP <= 0) pCapP = permanentStackCapFor(data, hitLevel);
            // The live value is clamped to the permanent cap. The entry's own cap × capMul gives
            // the full-stack point unless that cap is 0 or less. Example: 50 stacks at perStack
            // 0.02 below cap add the original amount × 1.0 as extra damage; at cap the factor is
            // 1.5.
            double liveP = s == null ? 0 : Math.min(s.value, pCapP);
            if (perStack > 0 && liveP > 0) {
                // 满层加成: 层数达到有效上限时伤害 × 1.5
                double realCap = s.cap <= 0 ? pCapP : Math.min(s.cap * capMul, pCapP);
                boolean atCap = liveP >= realCap - 0.001;
                double perStackEff = atCap ? perStack * 1.5 : perStack;
                extraDamage(sp, target, amount * (float) perStackEff * (float) liveP);
                Packets.S2CTipMessage.sendTo(sp, Component.m_237110_("message.cyvalix.stack_named",
                        Component.m_237115_("cyvalix.hextech." + e.id + ".name"),
                        (int) liveP), 0);
            }
            hexStacked = true; // 战斗叠层也要 sync，前端才能刷新显示
        }

        // 狂澜(crescendo): 攻速>1.0 时按充能额外伤害(最多 2 倍)
        if (crescendoMult > 0 && danceBlade > 0) {
            // crescendo needs dance_blade as well and reads the stack keyed crescendo. The charge
            // factor is value / 100, capped at 2, so a value of 200 or more gives the full effect.
            AttributeInstance asi = sp.m_21051_(Attributes.f_22283_);
            double aspd = asi == null ? 0 : asi.m_22135_();
            PlayerData.StackEntry cs = data.getStack("crescendo");
            if (aspd > 1.0 && cs != null && cs.value > 0) {
                extraDamage(sp, target, amount * 0.08f * (float) crescendoMult
                        * (float) (aspd - 1.0) * (float) Math.min(2.0, cs.value / 100.0));
            }
        }
        // 出血(bleed_damage): 命中对目标施加出血, 5s(100tick)
        double bleedHit = effect(data, "bleed_damage");
        if (bleedHit > 0) {
            // The per-second bleed value is 10% × bleed_damage × the original amount, for 100
            // ticks.
            applyBleed(target, amount * (float) bleedHit * 0.1f, 100);
            Packets.S2CTipMessage.sendTo(sp, Component.m_237115_("message.cyvalix.bleed_apply"), 0);
        }
        // 减速(slow_on_hit): 施加缓慢(等级按效果值算)
        double slowHit = effect(data, "slow_on_hit");
        if (slowHit > 0) {
            // floor(slow_on_hit × 4), clamped to 0 to 3: 0.6 gives amplifier 2, shown to the
            // player as level 3.
            int amp = Math.min(3, Math.max(0, (int) Math.floor(slowHit * 4)));
            applyTo(target, MobEffects.f_19597_, 80, amp);
            Packets.S2CTipMessage.sendTo(sp, Component.m_237110_("message.cyvalix.slow_hit", amp + 1), 0);
        }
        // 标记: 目标生命 <=20% 时处决
        double exec = effect(data, "mark_execute");
        if (exec > 0) {
            // Every hit with mark_execute marks the target. At or below 20% of max health the
            // target also takes 35% of its max health from the source used here, and the mark is
            // cleared.
            applyMark(sp, target);
            if (target.m_21223_() <= target.m_21233_() * 0.2f) {
                target.m_6469_(sp.m_269291_().m_269425_(), target.m_21233_() * 0.35f);
                MARKS.remove(target.m_20148_());
                Packets.S2CTipMessage.sendTo(sp, Component.m_237115_("message.cyvalix.mark_execute"), 0);
            } else {
                Packets.S2CTipMessage.sendTo(sp, Component.m_237115_("message.cyvalix.mark_target"), 0);
            }
        }
        double markT = effect(data, "mark_target");
        // mark_target is a chance capped at 1 and only places the mark.
        if (markT > 0 && sp.m_217043_().m_188501_() < (float) Math.min(1.0, markT)) {
            applyMark(sp, target);
            Packets.S2CTipMessage.sendTo(sp, Component.m_237115_("message.cyvalix.mark_target"), 0);
        }
        // 每次命中后刷新战斗类叠层
        data.refreshCombatStacks();

        // sync after stack state finalized; only when something changed
        if (hexStacked) sync(sp);
        // 附魔类效果: 锋利/火焰/击退
        double eSharp = effect(data, "enchant_sharp");
        // Extra damage equal to the original amount × enchant_sharp.
        if (eSharp > 0) extraDamage(sp, target, amount * (float) eSharp);
        double eFlame = effect(data, "enchant_flame");
        // The value is truncated to an int, so 0.5 passes 0.
        if (eFlame > 0) target.m_20254_((int) eFlame);
        double eKb = effect(data, "enchant_knockback");
        // The direction arguments are the player's position minus the target's, on x and z.
        if (eKb > 0) target.m_147240_((float) eKb, sp.m_20185_() - target.m_20185_(), sp.m_20189_() - target.m_20189_());
        // 冻结(frost): 短缓慢 + 冻伤害
        double frostBite = effect(data, "frost_bite");
        if (frostBite > 0) {
            applyTo(target, MobEffects.f_19597_, 40, 0);
            // Half of frost_bite × the original amount as extra damage, after 40 ticks of the
            // effect.
            extraDamage(sp, target, amount * (float) frostBite * 0.5f);
        }
        // 余波(echo): 概率对目标追加一次伤害
        double echo = effect(data, "echo");
        if (echo > 0 && sp.m_217043_().m_188501_() < (float) echo) {
            // A successful roll adds 60% of the original amount once.
            extraDamage(sp, target, amount * 0.6f);
        }
        // 溅射: 近战命中时对附近敌人造成溅射伤害
        double splash = effect(data, "splash");
        if (splash > 0 && melee) {
            // Melee only: 50% × splash × the original amount to every other living entity within 2
            // blocks of the target.
            splashAround(sp, target, amount * (float) splash * 0.5f, 2.0);
        }
        // 金拳: 概率 +1 金币
        double goldPunch = effect(data, "gold_punch");
        if (goldPunch > 0 && sp.m_217043_().m_188501_() < (float) goldPunch) {
            data.addCoins(1);
            Packets.S2CTipMessage.sendTo(sp, Component.m_237115_("message.cyvalix.gold_punch"), 0);
        }

        // 叠层: 命中时按概率(受 stack_chance 与世界加成增幅, 上限100%)触发 stack_attr_onhit
        float stackChanceAmp = (float) effect(data, "stack_chance");
        // stack_chance adds to each definition's own chance before the world scaling and the cap
        // of 1; stackDirty triggers one modifier rebuild after both loops.
        boolean stackDirty = false;
        for (PlayerData.HexEntry e : data.getHexes()) {
            HextechDefinition def = HextechRegistry.get(e.id);
            if (def == null || !def.selfStack) continue;
            if (!hasStackAttr(def, "stack_attr_onhit")) continue;
            // Example: a definition chance of 0.25 with world bonus 0.2 becomes 0.3.
            float hitChance = Math.min(1f, stackOnHitChance(def, stackChanceAmp) * (float) (1 + whPermGain));
            if (sp.m_217043_().m_188501_() < hitChance) {
                // gained is rolled per hex: with a drake multiplier of 1.5, each winning hex gains
                // 1 or 2.
                int gained = gainWithMult(onHitMult, sp.m_217043_());
                long shown; // 提示中显示的层数
                // Hexes with a keyed stack add the gain there, with cap multiplier 1.0. Others
                // count it in the hex entry's own stacks field.
                if (def.stack != null && def.stack.key != null) {
                    if (data.getStack(def.stack.key) == null)
                        data.putStack(new PlayerData.StackEntry(def.stack.key, def.stack.cap,
                                def.stack.combat, def.stack.decayDelay, def.stack.decayRate));
                    data.addStack(def.stack.key, gained, 1.0);
                    PlayerData.StackEntry he = data.getStack(def.stack.key);
                    shown = he == null ? 0 : (long) he.value;
                } else {
                    // 无 def.stack: 用 e.stacks
                    e.stacks = HextechEvents.safeStackAdd(e.stacks, gained);
                    shown = e.stacks;
                }
                stackDirty = true;
                Packets.S2CTipMessage.sendTo(sp, Component.m_237110_("message.cyvalix.stack_named", Component.m_237115_("cyvalix.hextech." + e.id + ".name"), shown), 0);
                attrStacked = true;
            }
        }
        for (PlayerData.EquipEntry eq : data.getEquipment()) {
            HextechDefinition def = HextechRegistry.getEquip(eq.id);
            if (def == null || !hasStackAttr(def, "stack_attr_onhit")) continue;
            float hitChance = Math.min(1f, stackOnHitChance(def, stackChanceAmp) * (float) (1 + whPermGain));
            if (sp.m_217043_().m_188501_() < hitChance) {
                // Equipment always counts on the entry's own stacks field, using the same chance
                // rule as hexes.
                eq.stacks = HextechEvents.safeStackAdd(eq.stacks, gainWithMult(onHitMult, sp.m_217043_()));
                stackDirty = true;
                Packets.S2CTipMessage.sendTo(sp, Component.m_237110_("message.cyvalix.equip_stack_named", Component.m_237115_("cyvalix.equip." + eq.id + ".name"), eq.stacks), 0);
                attrStacked = true;
            }
        }
        // 叠层改变时重算属性修饰
        if (stackDirty) data.applyModifiers(sp);
        // 进食强化
        double foodHit = effect(data, "food_on_hit");
        // Only while the food value read here is below 20: adds 1 food with saturation argument
        // food_on_hit × 0.5.
        if (foodHit > 0 && sp.m_36324_().m_38702_() < 20)
            sp.m_36324_().m_38707_(1, (float) (foodHit * 0.5));

        // 金拳/叠层 sync: 仅在涉及属性叠层/金币变化时同步
        if (goldPunch > 0 || attrStacked) sync(sp);
    }


    /** 对目标造成额外伤害；结算期间 EXTRA_BUSY 置为 true。 */
    private static void extraDamage(ServerPlayer sp, LivingEntity target, float dmg) {
        // Ignores damage of 0 or less and null or removed targets. The damage uses a source from
        // the player's own damage sources.
        if (dmg <= 0 || target == null || target.m_213877_()) return;
        // The nested damage event sees EXTRA_BUSY and skips onDamageDealt; the finally resets the
        // flag even if the hurt call throws.
        EXTRA_BUSY = true;
        try { target.m_6469_(sp.m_269291_().m_287172_(), dmg); }
        finally { EXTRA_BUSY = false; }
    }

    /** 对中心目标周围范围内的其他存活生物造成额外伤害。 */
    private static void splashAround(ServerPlayer sp, LivingEntity center, float dmg, double r) {
        // Hits everything alive in the box except the player and the center, including other
        // players and passive mobs; each hit sets EXTRA_BUSY for its own call only.
        if (dmg <= 0) return;
        for (LivingEntity e : sp.m_9236_().m_6443_(LivingEntity.class, center.m_20191_().m_82400_(r),
                o -> o != sp && o != center && o.m_6084_())) {
            EXTRA_BUSY = true;
            try { e.m_6469_(sp.m_269291_().m_287172_(), dmg); } finally { EXTRA_BUSY = false; }
        }
    }

    /** 以雷击伤害波及中心目标周围范围内的其他存活生物。 */
    private static void chainLightning(ServerPlayer sp, LivingEntity center, float dmg, double r) {
        // Same selection as splashAround, with a different damage source from the player's damage
        // sources.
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
        // Example: 18 of 20 health, heal 5 and overshield 0.5: health caps at 20, the excess is 3,
        // and absorption grows by 1.5, limited by shieldCap.
        float before = sp.m_21223_();
        sp.m_5634_(amount);
        if (overflowRatio > 0 && sp.m_21223_() >= sp.m_21233_()) {
            // The excess is worked out from before + amount, not from how much the heal actually
            // applied.
            float excess = Math.max(0f, (before + amount) - sp.m_21233_());
            float curAbs = sp.m_6103_();
            // A non-finite absorption value is treated as 0 before adding.
            if (!Float.isFinite(curAbs)) curAbs = 0f;
            float cap = shieldCap(sp);
            sp.m_7911_(Math.min(cap, curAbs + excess * (float) overflowRatio));
        }
    }

    /** 施加状态效果，amplifier 不小于 0。 */
    private static void applyTo(LivingEntity target, MobEffect effect, int duration, int amplifier) {
        target.m_7292_(new MobEffectInstance(effect, duration, Math.max(0, amplifier)));
    }

    @SubscribeEvent
    public static void onHurt(LivingHurtEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        PlayerData data = ModCapabilities.get(sp);
        if (data == null) return;

        // 记录受伤时间，并在受伤时触发 vengeance / blood_pact / opening_forge。
        ASCEND_LAST.put(sp.m_20148_(), System.currentTimeMillis());
        // Each hurt with vengeance pushes the window to now + 5000; the next damaging hit consumes
        // it.
        if (effect(data, "vengeance") > 0) {
            VENGE_UNTIL.put(sp.m_20148_(), System.currentTimeMillis() + 5000);
        }
        double bloodPact = effect(data, "blood_pact");
        if (bloodPact > 0 && sp.m_217043_().m_188501_() < (float) bloodPact) {
            // Amplifier is min(2, ceil(blood_pact × 2)) - 1: 0.3 gives 0 and 0.8 gives 1.
            int amp = Math.max(0, (int) Math.min(2, Math.ceil(bloodPact * 2)) - 1);
            sp.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 100, amp));
            Packets.S2CTipMessage.sendTo(sp, Component.m_237115_("message.cyvalix.blood_pact"), 0);
        }
        double openingForge = effect(data, "opening_forge");
        if (openingForge > 0) {
            long now = System.currentTimeMillis();
            Long lastHurt = LAST_HURT.get(sp.m_20148_());
            // The first hurt, or one more than 30 seconds after the previous, grants one of four
            // effects for 400 ticks at amplifier ceil(v) - 1, with ceil(v) capped at 3.
            if (lastHurt == null || now - lastHurt > 30_000) {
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
            // Updated on every hurt, granted or not, so steady damage keeps the 30-second wait
            // running.
            LAST_HURT.put(sp.m_20148_(), now);
        }

        double fireWard = effect(data, "fire_warden");
        // fire_warden cancels damage matching this tag entirely and returns, so none of the
        // stacks, thorns or counters below run for it.
        if (fireWard > 0 && event.getSource().m_269533_(DamageTypeTags.f_268745_)) {
            event.setCanceled(true);
            // A living attacker other than the player is set alight for max(1, ceil(fire_warden)).
            if (event.getSource().m_7639_() instanceof LivingEntity attacker && attacker != sp && attacker.m_6084_()) {
                attacker.m_20254_(Math.max(1, (int) Math.ceil(fireWard)));
            }
            return;
        }
        double fireResist = effect(data, "fire_resist");
        if (fireResist > 0 && event.getSource().m_269533_(DamageTypeTags.f_268745_)) {
            // fire_resist removes at most 90% of the damage.
            event.setAmount((float) (event.getAmount() * (1 - Math.min(0.9, fireResist))));
        }
        if (inEnd(sp)) {
            double fallRed = effect(data, "end_fall_reduce");
            // In the End, fall and void reductions are each capped at 95%; void damage is found by
            // its source name containing outOfWorld.
            if (fallRed > 0 && event.getSource().m_269533_(DamageTypeTags.f_268549_)) {
                event.setAmount((float) (event.getAmount() * (1 - Math.min(0.95, fallRed))));
            }
            double voidRed = effect(data, "end_void_reduce");
            if (voidRed > 0 && event.getSource().m_19385_().contains("outOfWorld")) {
                event.setAmount((float) (event.getAmount() * (1 - Math.min(0.95, voidRed))));
            }
        } else if (inNether(sp)) {
            double lavaRed = effect(data, "nether_lava_reduce");
            // In the Nether the fire tag is split by source name: names containing lava use
            // nether_lava_reduce, and all others use nether_fire_reduce, each capped at 95%.
            if (lavaRed > 0 && event.getSource().m_269533_(DamageTypeTags.f_268745_)
                    && event.getSource().m_19385_().contains("lava")) {
                event.setAmount((float) (event.getAmount() * (1 - Math.min(0.95, lavaRed))));
            }
            double nFireRed = effect(data, "nether_fire_reduce");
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
                    // Example: armor 30, threshold 20, 1% per point and cap 15 give a reduction of
                    // min(0.15, 0.10), which is 10%.
                    double red = Math.min(HexConfig.EXTRA_ARMOR_CAP.get() * 0.01,
                            (armorVal - threshold) * HexConfig.EXTRA_ARMOR_PER_POINT.get() * 0.01);
                    if (red > 0) event.setAmount((float) (event.getAmount() * (1 - red)));
                }
            }
        }

        double guard = effect(data, "last_stand");
        // Below 30% health the damage is scaled by 1 - min(1, last_stand), so a value of 1 or more
        // removes it entirely.
        if (guard > 0 && sp.m_21223_() / Math.max(1f, sp.m_21233_()) < 0.3f) {
            event.setAmount((float) (event.getAmount() * (1 - Math.min(1.0, guard))));
        }
        double ironbody = effect(data, "ironbody");
        // Damage above 10% of max health is cut by that excess × min(1, ironbody): 8 damage on 20
        // max health with 0.5 gives 2 + 6 × 0.5 = 5.
        if (ironbody > 0 && event.getAmount() > sp.m_21233_() * 0.1f) {
            float excess = event.getAmount() - sp.m_21233_() * 0.1f;
            event.setAmount(event.getAmount() - excess * (float) Math.min(1.0, ironbody));
        }
        double arcane = effect(data, "arcane_shield");
        // arcane_shield applies to sources whose name contains magic, and the value is used
        // without clamping.
        if (arcane > 0 && event.getSource().m_19385_().contains("magic")) {
            event.setAmount((float) (event.getAmount() * (1 - arcane)));
        }
        double defy = effect(data, "death_defy");
        // Compares the amount after all reductions above with current health; a winning roll
        // cancels the hit, heals 30% of max health and ends the handler.
        if (defy > 0 && event.getAmount() >= sp.m_21223_()
                && sp.m_217043_().m_188501_() < (float) defy) {
            event.setCanceled(true);
            sp.m_5634_(sp.m_21233_() * 0.3f);
            Packets.S2CTipMessage.sendTo(sp, Component.m_237115_("message.cyvalix.death_defy"), 0);
            return;
        }
        double lowShield = effect(data, "shield_low");
        // Below 35% health absorption is raised to min(cap, shield_low) when it is lower; it is
        // never lowered here.
        if (lowShield > 0 && sp.m_21223_() / Math.max(1f, sp.m_21233_()) < 0.35f) {
            float cap = shieldCap(sp);
            float target = (float) Math.min(cap, lowShield);
            if (sp.m_6103_() < target) sp.m_7911_(target);
        }
        boolean hurtStacked = false;
        for (PlayerData.HexEntry e : data.getHexes()) {
            HextechDefinition sdef = HextechRegistry.get(e.id);
            if (sdef == null || sdef.stack == null || sdef.event == null) continue;
            // A substring test on the raw event string, so any token text containing hurt_gain
            // qualifies, whatever its value.
            if (!sdef.stack.onKill && sdef.event.contains("hurt_gain")) {
                if (data.getStack(sdef.stack.key) == null) {
                    data.putStack(new PlayerData.StackEntry(sdef.stack.key, sdef.stack.cap,
                            sdef.stack.combat, sdef.stack.decayDelay, sdef.stack.decayRate));
                }
                // Adds 1 + stack_gain + stack_growth to the keyed stack, with the same cap
                // multiplier the hit path uses.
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
            if (!hasStackAttr(def, "stack_attr_onhurt")) continue;
            // Onhurt self stacks go into hurtStacks, a field separate from stacks. The chance is
            // stackOnHitChance without the world bonus that the hit path adds.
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
            if (!hasStackAttr(def, "stack_attr_onhurt")) continue;
            // Equipment onhurt stacks share the stacks field with the onhit path.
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
        // Only when the direct and causing entity are the same living entity, which excludes
        // projectiles.
        if (thornFire > 0 && event.getSource().m_7640_() instanceof LivingEntity directAtk
                && directAtk == event.getSource().m_7639_() && directAtk != sp && directAtk.m_6084_()) {
            if (sp.m_217043_().m_188501_() < (float) Math.min(1.0, thornFire)) {
                directAtk.m_20254_(4);
                Packets.S2CTipMessage.sendTo(sp, Component.m_237115_("message.cyvalix.thorns_fire"), 0);
            }
        }
        // One sync covers both kinds of onhurt stacking.
        if (hurtStacked || attrHurtStacked) {
            sync(sp);
        }
        double thornArmor = effect(data, "thorn_armor");
        if (thornArmor > 0 && event.getSource().m_7640_() instanceof LivingEntity ta && ta != sp && ta.m_6084_()) {
            // Reflects up to 100% of the amount after reductions to the direct entity, using a
            // damage source that names the player.
            ta.m_6469_(sp.m_269291_().m_269374_(sp), event.getAmount() * (float) Math.min(1.0, thornArmor));
        }
        double thorns = effect(data, "thorns");
        double counter = effect(data, "counter");
        // thorns and counter are the last steps, so returning here skips nothing else.
        if (thorns <= 0 && counter <= 0) return;
        // 以攻击者为目标，直接造成伤害。
        if (event.getSource().m_7639_() instanceof LivingEntity attacker && attacker != sp && attacker.m_6084_()) {
            // counter reflects the full amount after reductions; thorns deals its flat value.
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
        if (boost > 0) {
            // jump is added straight to vertical velocity.
            sp.m_20256_(sp.m_20184_().m_82520_(0, boost, 0));
            // hurtMarked: only then is the server's change of motion sent to the player's client.
            sp.f_19864_ = true;
        }
    }

    @SubscribeEvent
    public static void onBreakSpeed(PlayerEvent.BreakSpeed event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        PlayerData data = ModCapabilities.get(sp);
        if (data == null) return;
        double bonus = effect(data, "dig_speed");
        // dig_speed 0.25 multiplies the break speed by 1.25.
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
        // Repair is max(1, (int) (orb value × enchant_mending)): a 7-point orb with 0.5 repairs 3
        // durability. Only a damaged main-hand item is repaired.
        int repair = Math.max(1, (int) (event.getOrb().m_20801_() * m));
        main.m_41721_(Math.max(0, dmg - repair));
    }

    private static boolean isOreBlock(Block b) {
        try {
            // True for paths ending in _ore or equal to ancient_debris, in any namespace; a
            // failure returns false.
            String path = b.m_204297_().m_205785_().m_135782_().m_135815_();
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
        // vein is forced to 0 while chainVein runs.
        double vein = VEIN_BUSY ? 0 : effect(data, "mining_vein");
        if (fortune <= 0 && smelt <= 0 && mxp <= 0 && luck <= 0 && magnet <= 0 && vein <= 0) return;
        BlockState state = event.getState();
        boolean ore = isOreBlock(state.m_60734_());
        // Non-ore blocks are recorded only when mining_luck or mining_xp is active; magnet then
        // also applies to their drops.
        if (!ore && luck <= 0 && mxp <= 0) return;
        if (!(sp.m_9236_() instanceof ServerLevel slevel)) return;
        // Key is the packed block position, so a second break at the same spot replaces the
        // context. The game time is stored for the 2-tick check.
        MINING_CTX.put(event.getPos().m_121878_(),
                new MiningCtx(sp, state, ore, fortune, smelt, luck, magnet, mxp,
                        vein, slevel.m_46467_()));
    }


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
        final long tick;
        /**
         * These three flags make luck, experience and vein run at most once per break, even when
         * the block yields several item entities.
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
        if (MINING_CTX.isEmpty()) return;
        // Drops are matched by their own block position, so only item entities spawning in the
        // broken block's cell are touched.
        long posKey = ie.m_20183_().m_121878_();
        MiningCtx ctx = MINING_CTX.get(posKey);
        if (ctx == null) return;
        // Game time, compared with the tick stored at the break.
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
            // fortune is truncated: 2.7 doubles the stack, and any value below 2 does nothing.
            int mult = Math.max(1, (int) ctx.fortune);
            if (mult > 1) st.m_41764_(Math.min(st.m_41741_(), st.m_41613_() * mult));
        }
        // 自动熔炼：先查映射表，查不到再走熔炉配方
        if (ctx.smelt > 0.0 && ctx.ore) {
            Item smelted = SMELT_MAP.get(st.m_41720_());
            // The fixed map is checked first; a furnace recipe is tried only when the item is not
            // in it.
            if (smelted == null) smelted = smeltByRecipe(slevel, st);
            if (smelted != null) {
                st = new ItemStack(smelted, st.m_41613_());
                // The item entity's stack is replaced, so the magnet step below uses the smelted
                // stack.
                ie.m_32045_(st);
            }
        }
        // 磁吸：直接存入关联存储，存不下的部分留在地上
        if (ctx.magnet > 0.0) {
            ItemStack remain = StorageLink.insert(sp, st);
            // insert returns the remainder: everything stored discards the item entity, part
            // stored shrinks it to the remainder, and nothing stored leaves it as it was.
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
                // Dropped at the item entity's position, once per break.
                Block.m_49840_(slevel, ie.m_20183_(),
                        new ItemStack(RARE_ORES[sp.m_217043_().m_188503_(RARE_ORES.length)], 1));
            }
        }
        // 挖掘经验：每次挖掘生成一个经验球
        if (ctx.mxp > 0.0 && !ctx.expDone) {
            ctx.expDone = true;
            // Orb value is max(1, floor(mining_xp)).
            slevel.m_7967_(new ExperienceOrb(slevel, ie.m_20185_(), ie.m_20186_(), ie.m_20189_(),
                    Math.max(1, (int) Math.floor(ctx.mxp))));
        }
        // 连锁挖矿
        if (ctx.vein > 0.0 && ctx.ore && !ctx.veined) {
            ctx.veined = true;
            // Starts from the item's block position, which is the broken block's cell, and
            // compares against the recorded state's block type.
            chainVein(sp, slevel, ie.m_20183_(), ctx.state);
        }
    }

    /** 连锁挖矿：从起点广度优先破坏相连的同种方块，最多 8 个；期间 VEIN_BUSY 置位 */
    private static void chainVein(ServerPlayer sp, ServerLevel slevel, BlockPos pos, BlockState state) {
        // Breadth-first over the 6 neighbours, breaking up to 8 matching blocks besides the start.
        // Each break goes through the call on the player's f_8941_ field, so BreakEvent fires
        // again with VEIN_BUSY set.
        VEIN_BUSY = true;
        try {
            ArrayDeque<BlockPos> queue = new ArrayDeque<>();
            Set<Long> visited = new HashSet<>();
            queue.add(pos);
            visited.add(pos.m_121878_());
            int mined = 0;
            while (!queue.isEmpty() && mined < 8) {
                BlockPos cur = queue.poll();
                if (!cur.equals(pos)) {
                    // A queued block may have changed since it was queued, for example through the
                    // breaks just made, so it is checked again before breaking.
                    if (!slevel.m_8055_(cur).m_60713_(state.m_60734_())) continue;
                    sp.f_8941_.m_9280_(cur);
                    mined++;
                }
                // The start cell is not broken again here; it only seeds its neighbours.
                for (Direction dir : Direction.values()) {
                    BlockPos nb = cur.m_121945_(dir);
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
        // Looks up a smelting recipe for the single stack; no recipe, an empty output or any
        // exception returns null.
        try {
            SmeltingRecipe rec = level.m_7465_()
                    .m_44015_(RecipeType.f_44108_, new SimpleContainer(input), level).orElse(null);
            if (rec == null) return null;
            ItemStack out = rec.m_8043_(level.m_9598_());
            if (out == null || out.m_41619_()) return null;
            return out.m_41720_();
        } catch (Exception e) {
            return null;
        }
    }

    @SubscribeEvent
    public static void onTick(TickEvent.PlayerTickEvent event) {
        // Runs once per player per tick, at the END phase, on the server.
        if (event.phase != TickEvent.Phase.END) return;
        if (event.player.m_9236_().f_46443_) return;
        if (!(event.player instanceof ServerPlayer sp)) return;
        PlayerData data = ModCapabilities.get(sp);
        if (data == null) return;

        // (ticks & 0x7F) == 0 fires every 128 ticks. Contexts older than 40 game ticks are swept,
        // which covers breaks no drop ever looked up.
        if ((sp.f_19797_ & 0x7F) == 0 && !MINING_CTX.isEmpty()) {
            // 挖掘上下文过期清理：2 秒前的挖掘上下文撤掉（ItemEntity 要么已现身要么被外部销毁）
            long gt = sp.m_9236_().m_46467_();
            MINING_CTX.entrySet().removeIf(e -> gt - e.getValue().tick > 40);
        }

        // 一次取出所有周期性效果值，后续 TaCZ/regen/ascend/stand_power 都从 eff 取
        UUID uid = sp.m_20148_();
        // One batch lookup per tick for the ten keys in TICK_EFFECT_KEYS.
        java.util.Map<String, Double> eff = effectBatch(data, TICK_EFFECT_KEYS);

        // TaCZ 被动效果：每 4 tick（~5Hz）扫描，足够响应移动/换弹、明显省开销
        if (sp.f_19797_ % 4 == 0) {
            double bipodEff = eff.getOrDefault("tacz_bipod", 0.0);
            double strafeEff = eff.getOrDefault("tacz_strafe", 0.0);
            double reloadEff = eff.getOrDefault("tacz_reload_haste", 0.0);
            double swapEff = eff.getOrDefault("tacz_swap_strike", 0.0);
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
                // -1 means no readable gun.
                int cur = currentTaczAmmo(sp);
                int lastAmmo = LAST_TACZ_AMMO.getOrDefault(uid, -1);
                // The -1 default means the first scan never counts as a reload. Only a seen 0
                // followed by a positive count does.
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
                // lastItem is null on the first scan. Items are compared by identity, so switching
                // between two stacks of the same item does not count.
                if (lastItem != null && lastItem != main) SWAP_UNTIL.put(uid, now + 3000L);
                LAST_MAIN_HAND.put(uid, main);
            } else {
                LAST_MAIN_HAND.remove(uid);
                SWAP_UNTIL.remove(uid);
            }

            // 满弹尽发：效果不在时清空
            if (eff.getOrDefault("tacz_barrage", 0.0) <= 0.0) {
                // Barrage, tracking and crit-chain state is dropped once the effect is gone, so a
                // returned effect starts from scratch.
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
        // Every 100 ticks the player heals by the regen value.
        if (regen > 0 && sp.f_19797_ % 100 == 0) sp.m_5634_((float) regen);

        // ascend：距上次战斗不足 2 秒则每 tick 累计，否则清零
        double ascendEff = eff.getOrDefault("ascend", 0.0);
        if (ascendEff > 0) {
            Long lastCombat = ASCEND_LAST.get(uid);
            // Counts one per tick while the last combat is under 2000 ms old; otherwise the count
            // is dropped.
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
            // Every 20 ticks: a move over 0.03 blocks resets layers to 0; otherwise
            // round(stand_power) is added, capped at 10. stand_power 1.4 adds 1 per second,
            // reaching 10 after ten still seconds.
            if (sp.f_19797_ % 20 == 0) {
                Vec3 pos = sp.m_20182_();
                double[] last = STAND_POS.get(uid);
                if (last == null) { STAND_POS.put(uid, new double[]{pos.f_82479_, pos.f_82480_, pos.f_82481_}); }
                else {
                    double dx = pos.f_82479_ - last[0], dy = pos.f_82480_ - last[1], dz = pos.f_82481_ - last[2];
                    if (dx * dx + dy * dy + dz * dz > 0.0009) {
                        STAND_POS.put(uid, new double[]{pos.f_82479_, pos.f_82480_, pos.f_82481_});
                        STAND_LAYERS.put(uid, 0);
                    } else {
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
            // Decay runs with rate factor 1 + the world decay bonus.
            data.tickStacks(1.0 + decayBonus);
            // 时限堆叠：每秒推进一次
            data.tickTimedStacks();

            // 流血：结算并移除过期层
            if (!BLEEDS.isEmpty()) {
                Iterator<Map.Entry<UUID, java.util.List<double[]>>> it = BLEEDS.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<UUID, java.util.List<double[]>> e = it.next();
                    // Each bleed target is found by UUID through this player's level. Anything
                    // that does not resolve to a present, living entity is dropped.
                    net.minecraft.world.entity.Entity ent = sp.m_284548_().m_8791_(e.getKey());
                    if (!(ent instanceof LivingEntity target) || target.m_213877_() || !target.m_6084_()) {
                        it.remove(); continue;
                    }
                    float total = 0;
                    // Each second the first values of all entries are summed into one hit and each
                    // remaining duration drops by 20. Two bleeds of 1.5 and 2.0 deal 3.5 that
                    // second.
                    for (double[] d : e.getValue()) { total = (float) (total + d[0]); d[1] -= 20; }
                    e.getValue().removeIf(d -> d[1] <= 0);
                    if (total > 0) target.m_6469_(sp.m_269291_().m_269425_(), total);
                    if (e.getValue().isEmpty()) it.remove();
                }
            }
            // 印记：目标消失则清理
            if (!MARKS.isEmpty()) {
                // Marks are cleared by the same rule: a target that no longer resolves, or is
                // removed or dead, drops its mark.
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
                // Every 100 ticks, each non-kill stack whose event string contains tick_gain gains
                // 1 + stack_gain + stack_growth, and its timed duration is reset.
                boolean tickStacked = false;
                for (PlayerData.HexEntry e : data.getHexes()) {
                    HextechDefinition sdef = HextechRegistry.get(e.id);
                    if (sdef == null || sdef.stack == null || sdef.stack.onKill) continue;
                    // A plain substring test on the event string, like hurt_gain in onHurt.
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
                            // timedBaseTicks takes the world shortening factor read above, so
                            // every gain restarts the timer.
                            s.timedTicks = data.timedBaseTicks(shortMult);
                            Packets.S2CTipMessage.sendTo(sp, Component.m_237110_("message.cyvalix.stack_named",
                                    Component.m_237115_("cyvalix.hextech." + e.id + ".name"),
                                    (int) s.value), 0);
                        }
                        tickStacked = true;
                    }
                }
                if (tickStacked) sync(sp);
            }

            // 护盾折算（每 2 秒）：目标护盾值 = min(shieldCap, 层数 × 折算率)
            if (sp.f_19797_ % 40 == 0) {
                // Every 40 ticks, for each hex whose event string contains shield_gain, absorption
                // is raised to min(cap, stacks × rate) when it is lower. Each hex sets its own
                // target, so the largest wins and absorption is never lowered here.
                for (PlayerData.HexEntry e : data.getHexes()) {
                    HextechDefinition sdef = HextechRegistry.get(e.id);
                    if (sdef == null || sdef.stack == null) continue;
                    if (!sdef.event.contains("shield_gain")) continue;
                    PlayerData.StackEntry s = data.getStack(sdef.stack.key);
                    if (s == null || s.value <= 0) continue;
                    // 层数不超过永久堆叠上限（配置未设时按玩家与世界计算）
                    int pCapSh = HexConfig.PERMANENT_STACK_CAP.get();
                    if (pCapSh <= 0) pCapSh = permanentStackCapFor(data, (net.minecraft.server.level.ServerLevel) sp.m_9236_());
                    double liveSh = Math.min(s.value, pCapSh);
                    // 累加本 hex 的 shield_gain 率 × 等级
                    double per = 0;
                    // Splits the event string directly, not through the token cache. Example: 30
                    // stacks with shield_gain 0.1 on a level 2 hex give a target of 6.
                    for (String p : sdef.event.split(",")) {
                        int ci = p.indexOf(':');
                        if (ci > 0 && p.substring(0, ci).equals("shield_gain")) {
                            try { per += Double.parseDouble(p.substring(ci + 1)) * e.level; } catch (Exception ignored) {}
                        }
                    }
                    // No positive rate means this hex sets no shield.
                    if (!(per > 0)) continue;
                    float cap = shieldCap(sp);
                    float target = (float) Math.min(cap, liveSh * per);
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
        // Tier by max health: 120 or more is boss, 40 or more is elite, anything lower is normal.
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
        // Uniform over min to max inclusive. If max is below min the bound becomes 1 and the
        // result is min.
        int coins = min + killer.m_217043_().m_188503_(Math.max(1, max - min + 1));
        // 防刷（anti-farm）：同一类目标在窗口秒数内被同一玩家再次击杀时，金币按配置系数衰减
        int window = HexConfig.ANTI_FARM_WINDOW_SEC.get();
        if (window > 0) {
            // Example: window 60 s and decay 0.5: a second kill of the same type within 60 s pays
            // floor(coins × 0.5).
            String type = mob.m_6095_().m_20675_();
            long now = System.currentTimeMillis();
            var m = LAST_KILLS.computeIfAbsent(killer.m_20148_(), k -> new ConcurrentHashMap<>());
            Long last = m.get(type);
            // The time is updated even when the payout decays, so steady farming keeps the window
            // open.
            m.put(type, now);
            m.entrySet().removeIf(e -> now - e.getValue() > window * 1000L + 30000); // 顺手清旧条目
            if (last != null && now - last < window * 1000L) {
                coins = (int) Math.max(0, Math.floor(coins * HexConfig.ANTI_FARM_DECAY.get()));
            }
        }
        return coins;
    }


    // ════════════════════════════════════════════════════════════════════════
    //  事件：玩家登录 / 存档 / 读档 / 重生 / 维度切换
    // ════════════════════════════════════════════════════════════════════════

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // Login path: keep rules, the backup restore, modifiers, shield sanity, then sync and
        // registry data for the client.
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        PlayerData data = ModCapabilities.get(sp);
        if (data == null) return;

        // 按配置开启死亡保留相关的游戏规则
        applyClientKeepRules(sp);

        // 兜底：能力数据为空时从 persistentData 备份恢复
        CompoundTag bak = sp.getPersistentData().m_128469_("cyvalix_keep");
        // "cyvalix_keep" is tried first; if it is empty, the "cyvalix_data" copy written on
        // every save is used instead.
        if (bak.m_128456_()) bak = sp.getPersistentData().m_128469_("cyvalix_data");
        // Restores only into a capability that is entirely empty (no hexes, forges or equipment
        // and 0 coins), so live data is never overwritten by the backup.
        if (!bak.m_128456_() && data.getHexes().isEmpty() && data.getForges().isEmpty()
                && data.getEquipment().isEmpty() && data.getCoins() == 0) {
            // Only cyvalix_keep is removed after restoring; cyvalix_data is kept and rewritten by
            // the next sync.
            data.deserializeNBT(bak);
            Cyvalix.LOGGER.info("[Cyvalix] 玩家 {} 登录：从 persistentData 恢复备份 海克斯={} 锻造={} 装备={} 晶币={}",
                    sp.m_7755_().getString(), data.getHexes().size(), data.getForges().size(),
                    data.getEquipment().size(), data.getCoins());
            // 清除备份避免下次重复恢复
            sp.getPersistentData().m_128473_("cyvalix_keep");
        }

        // 应用属性加成
        data.applyModifiers(sp);
        // 护盾值非有限时归零，超过上限时截断
        float shield = sp.m_6103_();
        // Absorption is checked after modifiers are applied: a non-finite value becomes 0 and one
        // above shieldCap is cut to it.
        if (!Float.isFinite(shield)) { sp.m_7911_(0f); }
        else { float cap = shieldCap(sp); if (shield > cap) sp.m_7911_(cap); }
        // 同步数据到客户端
        sync(sp);
        // 同步注册表到客户端
        Packets.S2CSyncRegistry.sendTo(sp);
        // 同步世界海克斯缓存
        Packets.broadcastWorldHexes(sp.f_8924_);
    }

    private static void applyClientKeepRules(ServerPlayer sp) {
        // One-way: a true config setting switches the matching gamerule to true, while a false
        // setting never switches one off. Exceptions are ignored.
        try {
            GameRules gr = sp.m_284548_().m_46469_();
            if (HexConfig.KEEP_DEATH_HEXES.get()   && !gr.m_46207_(HexGameRules.KEEP_HEXES))
                gr.m_46170_(HexGameRules.KEEP_HEXES).m_46246_(true, sp.f_8924_);
            if (HexConfig.KEEP_DEATH_FORGES.get()  && !gr.m_46207_(HexGameRules.KEEP_FORGES))
                gr.m_46170_(HexGameRules.KEEP_FORGES).m_46246_(true, sp.f_8924_);
            if (HexConfig.KEEP_DEATH_EQUIPS.get()  && !gr.m_46207_(HexGameRules.KEEP_EQUIPS))
                gr.m_46170_(HexGameRules.KEEP_EQUIPS).m_46246_(true, sp.f_8924_);
            if (HexConfig.KEEP_DEATH_COINS.get() && !gr.m_46207_(HexGameRules.KEEP_COINS))
                gr.m_46170_(HexGameRules.KEEP_COINS).m_46246_(true, sp.f_8924_);
        } catch (Exception ignored) {}
    }

    // ── 存档时写入 persistentData 备份 ──
    @SubscribeEvent
    public static void onSaveToFile(PlayerEvent.SaveToFile event) {
        try {
            PlayerData d = ModCapabilities.get(event.getEntity());
            if (d != null) {
                // Written on every save so onLogin and onLoadFromFile have a full serialized copy
                // to fall back on; Forge posts this after the file is written, so this copy reaches
                // the file with the next save (sync refreshes it on every change).
                event.getEntity().getPersistentData().m_128365_("cyvalix_data", d.serializeNBT());
            }
        } catch (Exception ignored) {}
    }

    // ── 从磁盘读档加载时恢复（兜底） ──
    @SubscribeEvent
    public static void onLoadFromFile(PlayerEvent.LoadFromFile event) {
        try {
            CompoundTag saved = event.getEntity().getPersistentData().m_128469_("cyvalix_data");
            // An empty or absent cyvalix_data tag ends the method.
            if (saved.m_128456_()) return;
            PlayerData d = ModCapabilities.get(event.getEntity());
            // Same rule as onLogin: restore only into a completely empty capability.
            if (d != null && d.getHexes().isEmpty() && d.getForges().isEmpty()
                    && d.getEquipment().isEmpty() && d.getCoins() == 0) {
                d.deserializeNBT(saved);
                Cyvalix.LOGGER.info("[Cyvalix] 玩家 {} 文件加载：从 cyvalix_data 恢复 海克斯={} 锻造={} 装备={} 晶币={}",
                        event.getEntity().m_7755_().getString(), d.getHexes().size(),
                        d.getForges().size(), d.getEquipment().size(), d.getCoins());
            }
        } catch (Exception ignored) {}
    }

    // ── 死亡恢复：persistentData 备份 + copyFrom ──
    @SubscribeEvent
    public static void onClone(PlayerEvent.Clone event) {
        // way only labels the log line with the restore path taken.
        String way = "NONE";
        try {
            PlayerData neu = ModCapabilities.get(event.getEntity());
            PlayerData old = ModCapabilities.get(event.getOriginal());
            // On a death clone, the backup from the original player is deserialized first, then
            // copyFrom runs from the old capability when both exist, so what copyFrom writes comes
            // last.
            if (event.isWasDeath()) {
                // 先从 persistentData 备份恢复
                CompoundTag backup = event.getOriginal().getPersistentData().m_128469_("cyvalix_keep");
                if (neu != null && !backup.m_128456_()) {
                    neu.deserializeNBT(backup);
                    way = "persistentData备份";
                }
                // 再尝试常规 copyFrom
                if (neu != null && old != null) {
                    neu.copyFrom(old);
                    way = way.equals("NONE") ? "copyFrom" : way + "+copyFrom";
                }
                // After a death restore, cyvalix_keep is removed from the new player, so onLogin
                // does not restore it again.
                if (neu != null) {
                    Cyvalix.LOGGER.info("[Cyvalix] 玩家重生恢复：方式={} 海克斯={} 锻造={} 装备={} 晶币={}",
                            way, neu.getHexes().size(), neu.getForges().size(), neu.getEquipment().size(), neu.getCoins());
                    // 清理备份数据
                    event.getEntity().getPersistentData().m_128473_("cyvalix_keep");
                } else {
                    Cyvalix.LOGGER.warn("[Cyvalix] 玩家重生恢复：方式={} (capability 为空!)", way);
                }
            } else {
                // A clone not caused by death keeps the new player's data and only logs it.
                way = "末地返回-保留原有数据";
                Cyvalix.LOGGER.info("[Cyvalix] 玩家末地返回：保留现有数据 海克斯={} 锻造={} 装备={} 晶币={}",
                        neu == null ? -1 : neu.getHexes().size(), neu == null ? -1 : neu.getForges().size(),
                        neu == null ? -1 : neu.getEquipment().size(), neu == null ? -1 : neu.getCoins());
            }
        } catch (Exception e) {
            Cyvalix.LOGGER.warn("[Cyvalix] 玩家重生恢复异常：{}", e.toString());
        }
        // Runs for both clone kinds: modifiers are rebuilt and state is synced whatever path was
        // taken.
        if (event.getEntity() instanceof ServerPlayer sp) {
            PlayerData d = ModCapabilities.get(sp);
            if (d != null) { d.applyModifiers(sp); sync(sp); }
        }
    }

    // ── 重生后再应用属性并同步一次 ──
    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        // Rebuilds modifiers and syncs again once the respawned player exists.
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        PlayerData d = ModCapabilities.get(sp);
        if (d != null) { d.applyModifiers(sp); sync(sp); }
    }

    // ── 维度切换：交由服务器线程重新应用属性 + 同步 ──
    @SubscribeEvent
    public static void onChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        // The work is queued on the server's executor and runs on a later pass, with sp captured
        // by the lambda.
        sp.f_8924_.execute(() -> {
            PlayerData d = ModCapabilities.get(sp);
            if (d != null) { d.applyModifiers(sp); sync(sp); }
        });
    }

    @SubscribeEvent
    public static void onReload(AddReloadListenerEvent event) {
        // DlcManager.scan runs on every data reload, before the three loaders are added.
        DlcManager.scan(); // 扫描 DLC
        event.addListener(new HexDataLoader());
        event.addListener(new EquipmentDataLoader());
        event.addListener(new WorldHexDataLoader());
    }

    // ════════════════════════════════════════════════════════════════════════
    //  TACZ 枪械弹药回复：NBT 标签 + 物品栈损坏值 + 背包物品
    // ════════════════════════════════════════════════════════════════════════


    /** 读取主手 TACZ 枪械当前弹药；找不到或不大于 0 时返回 -1。 */
    private static int currentTaczAmmo(ServerPlayer player) {
        // Only main-hand items from the tacz namespace with NBT are read. A count of 0 also
        // returns -1, so callers cannot tell empty from unknown.
        ItemStack stack = player.m_21205_();
        if (stack.m_41619_() || !stack.m_41782_()) return -1;
        ResourceLocation rl = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        if (rl == null || !"tacz".equals(rl.m_135827_())) return -1;
        int[] hit = findAmmoInt(stack.m_41783_(), 0);
        return hit != null && hit[1] > 0 ? hit[1] : -1;
    }

    /** 给主手 TACZ 枪械补 1 发弹药，不超过该枪上限与 9999。 */
    private static void addOneTaczAmmo(ServerPlayer player) {
        ItemStack stack = player.m_21205_();
        if (stack.m_41619_() || !stack.m_41782_()) return;
        ResourceLocation rl = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        if (rl == null || !"tacz".equals(rl.m_135827_())) return;
        int[] hit = findAmmoInt(stack.m_41783_(), 0);
        if (hit == null || hit[1] <= 0) return;
        int cur = sanitizeAmmo(hit[1]);
        int gunMax = taczMaxAmmo(player, stack.m_41783_());
        // With a gun maximum of 30: 29 rounds become 30, and at 30 nothing is written.
        if (gunMax > 0 && cur >= gunMax) return; // 已满
        int cap = gunMax > 0 ? Math.min(gunMax, 9999) : 9999;
        int target = (int) Math.min(cur + 1L, cap);
        String key = hit[0] >= 0 ? AMMO_KEYS[hit[0]] : "GunCurrentAmmoCount";
        // Written under the found key name on the stack's top-level tag.
        stack.m_41783_().m_128405_(key, target);
        LOGGER.debug("Cyvalix TACZ siphon +1 ({} -> {}/{})",
                cur, target, gunMax > 0 ? gunMax : "?");
    }

    /** 目标弹量 = min(当前 + max(1, floor(当前 * 比例)), 该枪上限, 9999)；上限未知时只受 9999 限制。 */
    private static int ammoTarget(long current, double ratio, int maxAmmo) {
        // Example: 12 rounds at ratio 0.25 add 3, giving 15; 2 rounds at 0.25 add max(1, 0) = 1,
        // giving 3. The result is capped at the gun maximum, or 9999.
        long restored = Math.max(1L, (long) Math.floor(current * ratio));
        long target = current + restored;
        long cap = maxAmmo > 0 ? Math.min(maxAmmo, 9999L) : 9999L;
        return (int) Math.min(target, cap);
    }

    /** 禁止负数 + 禁止超过 9999 */
    private static int sanitizeAmmo(int value) {
        // Negative values become 0 and values over 9999 become 9999.
        if (value < 0) return 0;
        return Math.min(value, 9999);
    }

    /**
     * 多通道补弹：
     * 1. 手持 TACZ 物品：NBT 标签寻址 → 按比例写回弹药值
     * 2. 手持 TACZ 物品 NBT 未命中：按比例减少物品栈损坏值
     * 3. 背包 TACZ 物品：NBT 弹药按比例补充，否则可堆叠物品数量 +1
     * NBT 弹药以枪械数据表的弹夹容量为上限，读取失败时以 9999 为上限。
     */
    private static boolean restoreTaczAmmo(ServerPlayer player, double pct) {
        // any tracks whether any channel changed a stack; the kill tips in onKill depend on it.
        boolean any = false;
        // ── 通道1+2：主手/副手 TACZ 武器 ──
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            // Only the two hand slots are checked here.
            if (slot.m_20743_() != EquipmentSlot.Type.HAND) continue;
            ItemStack stack = player.m_6844_(slot);
            if (stack.m_41619_()) continue;
            ResourceLocation rl = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
            if (rl == null || !"tacz".equals(rl.m_135827_())) continue;

            boolean fromNbt = false;
            if (stack.m_41782_()) {
                // 通道1：根据 NBT 计算当前弹药 → 按百分比写回
                int[] hit = findAmmoInt(stack.m_41783_(), 0);
                if (hit != null && hit[1] > 0) {
                    int cur = sanitizeAmmo(hit[1]);
                    // An out-of-range count is written back in its corrected form before the
                    // refill is worked out.
                    if (cur != hit[1]) {
                        stack.m_41783_().m_128405_(hit[0] >= 0 ? AMMO_KEYS[hit[0]] : "GunCurrentAmmoCount", cur);
                    }
                    int gunMax = taczMaxAmmo(player, stack.m_41783_());
                    // A full gun counts as handled, so it does not fall through to the durability
                    // channel.
                    if (gunMax > 0 && cur >= gunMax) {
                        // 已满弹：跳过，不再走损坏值通道
                        fromNbt = true;
                    } else {
                        int target = ammoTarget(cur, pct, gunMax);
                        String key = hit[0] >= 0 ? AMMO_KEYS[hit[0]] : "GunCurrentAmmoCount";
                        stack.m_41783_().m_128405_(key, target);
                        any = true;
                        fromNbt = true;
                        LOGGER.debug("Cyvalix TACZ ammo channel-1: {} key={} +{} ({} -> {}/{})",
                                stack.m_41720_(), key, target - cur, cur, target, gunMax > 0 ? gunMax : "?");
                    }
                }
            }
            // 通道2（兜底）：NBT 未命中，按比例减少物品栈损坏值
            if (!fromNbt) {
                // Example: max damage 250 at pct 0.1 repairs max(1, 25) = 25 damage. Items without
                // durability, or undamaged ones, are skipped.
                int max = stack.m_41776_();
                if (max > 0 && stack.m_41773_() > 0) {
                    int restore = Math.max(1, (int) Math.floor(max * pct));
                    stack.m_41721_(Math.max(0, stack.m_41773_() - restore));
                    any = true;
                    LOGGER.debug("Cyvalix TACZ ammo channel-2 durability: {} -{}", stack.m_41720_(), restore);
                }
            }
        }
        // ── 通道3：背包中的 TACZ 物品 ──
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            ItemStack stack = player.m_150109_().m_8020_(i);
            if (stack.m_41619_()) continue;
            ResourceLocation rl = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
            if (rl == null || !"tacz".equals(rl.m_135827_())) continue;
            if (stack.m_41782_()) {
                int[] hit = findAmmoInt(stack.m_41783_(), 0);
                if (hit != null && hit[1] > 0) {
                    // A held gun is an inventory slot too, and channel 1 has already served it.
                    if (stack == player.m_21205_() || stack == player.m_21206_()) continue;
                    int cur = sanitizeAmmo(hit[1]);
                    if (cur != hit[1]) {
                        stack.m_41783_().m_128405_(hit[0] >= 0 ? AMMO_KEYS[hit[0]] : "GunCurrentAmmoCount", cur);
                    }
                    int gunMax = taczMaxAmmo(player, stack.m_41783_());
                    // Full magazines are skipped; others use the same ammoTarget rule as hand
                    // guns.
                    if (gunMax > 0 && cur >= gunMax) continue; // 已满，跳过
                    int target = ammoTarget(cur, pct, gunMax);
                    String key = hit[0] >= 0 ? AMMO_KEYS[hit[0]] : "GunCurrentAmmoCount";
                    stack.m_41783_().m_128405_(key, target);
                    any = true;
                    LOGGER.debug("Cyvalix TACZ ammo channel-3 mag: {} key={} +{}",
                            stack.m_41720_(), key, target - cur);
                    continue;
                }
            }
            // A stackable tacz item with no readable ammo count grows by one per call, whatever
            // pct is.
            if (stack.m_41741_() > 1 && stack.m_41613_() < stack.m_41741_()) {
                stack.m_41769_(1);
                any = true;
                LOGGER.debug("Cyvalix TACZ ammo channel-3 item: {} +1", stack.m_41720_());
            }
        }
        if (any) LOGGER.debug("Cyvalix TACZ ammo restored, ratio={}", pct);
        return any;
    }

    /** 递归查找 GunId 字符串（最多向下 3 层）。 */
    private static String readTaczGunId(CompoundTag tag, int depth) {
        // Searches this tag, then nested compounds up to depth 3, returning the first GunId found
        // in key iteration order.
        if (tag == null || depth > 3) return null;
        if (tag.m_128425_("GunId", 8)) return tag.m_128461_("GunId");
        for (String k : tag.m_128431_()) {
            if (tag.m_128423_(k) instanceof CompoundTag sub) {
                String g = readTaczGunId(sub, depth + 1);
                if (g != null) return g;
            }
        }
        return null;
    }

    /** 从枪械数据表（<命名空间>:guns/<枪>_data.json）读取该枪的弹夹上限。
        读取失败返回 -1（调用方回退到 9999）。 */
    private static int taczMaxAmmo(ServerPlayer player, CompoundTag tag) {
        // Loads <namespace>:guns/<path>_data.json through the server resource manager and returns
        // the first of the six key names present.
        try {
            String gunIdStr = readTaczGunId(tag, 0);
            if (gunIdStr == null) return -1;
            ResourceLocation gunId = ResourceLocation.m_135820_(gunIdStr);
            if (gunId == null) return -1;
            Optional<Resource> opt = player.m_284548_().m_7654_().m_177941_().m_213713_(
                    new ResourceLocation(gunId.m_135827_(), "guns/" + gunId.m_135815_() + "_data.json"));
            if (opt.isEmpty()) return -1;
            try (InputStream in = opt.get().m_215507_()) {
                JsonObject obj = JsonParser.parseReader(
                        new InputStreamReader(in)).getAsJsonObject();
                // A file without any of these keys falls through to -1.
                for (String k : new String[]{"ammo_amount", "ammoAmount", "ammo", "maxAmmo", "ammoCapacity", "ammo_capacity"}) {
                    if (obj.has(k)) return obj.get(k).getAsInt();
                }
            }
        } catch (Exception ignored) {}
        return -1;
    }

    /** 递归查找 AMMO_KEYS 中任意一个 INT 键，返回 {keyIndex, value}；未找到 null。 */
    private static int[] findAmmoInt(CompoundTag tag, int depth) {
        // Direct keys on this tag win over nested ones. Nested compounds are searched up to depth
        // 3 in key iteration order.
        if (tag == null || depth > 3) return null;
        for (int i = 0; i < AMMO_KEYS.length; i++)
            if (tag.m_128425_(AMMO_KEYS[i], 3)) return new int[]{i, tag.m_128451_(AMMO_KEYS[i])};
        for (String k : tag.m_128431_()) {
            if (tag.m_128423_(k) instanceof CompoundTag sub) {
                int[] hit = findAmmoInt(sub, depth + 1);
                if (hit != null) return hit;
            }
        }
        return null;
    }

    // ════════════════════════════════════════════════════════════════════════
    //  工具方法
    // ════════════════════════════════════════════════════════════════════════

    /** 把当前 capability 数据同步给玩家本人 */
    public static void sync(ServerPlayer sp) {
        PlayerData data = ModCapabilities.get(sp);
        if (data == null) return;
        // Forge posts SaveToFile after the file is written, so the backup is refreshed here, on
        // every change, for the next save to carry the current copy.
        sp.getPersistentData().m_128365_("cyvalix_data", data.serializeNBT());
        // The data packet goes to this player only.
        PacketHandler.CHANNEL.send(
                PacketDistributor.PLAYER.with(() -> sp),
                Packets.S2CSyncData.of(data, sp)
        );
    }
}
