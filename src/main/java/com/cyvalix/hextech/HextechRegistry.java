/*
 * Keeps static, insertion-ordered tables of hex definitions, equipment and forge stats, and turns
 * them into the lists that random draws pick from. Availability is decided in layers: the entry's
 * content pack switch, then a required mod for class packs, then the per-source config switches
 * and the loaded mod list. Pools are built lazily per rarity and source filter, copied into
 * immutable lists and cached. A change to switches, mods or the tables stays invisible to cached
 * pools until invalidatePoolCache runs. Forge stats that need Forge or spell attributes are added
 * on the first forge call, through ensureForgeExt.
 */
package com.cyvalix.hextech;

import com.cyvalix.config.HexConfig;
import com.cyvalix.dlc.DlcManager;

import io.redspace.ironsspellbooks.api.registry.AttributeRegistry;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.network.chat.Component;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraftforge.fml.ModList;

/**
 * 海克斯 / 强化 / 装备的统一注册表。
 * 同时提供"按权重 / 随机抽池"的工具方法。
 */
public class HextechRegistry {

    /**
     * Built-in hexes from the static block and entries added through put share this map. A later
     * put with the same id replaces the definition but keeps its first iteration position, and
     * that order breaks weight ties in pools.
     */
    private static final Map<String, HextechDefinition> DEFINITIONS = new java.util.LinkedHashMap<>();
    /**
     * Equipment is kept apart from hexes, so get, pool and randomOf never see equipment and
     * equipPool never sees hexes. validateSources is the one method here that reads both tables.
     */
    private static final Map<String, HextechDefinition> EQUIPMENTS  = new java.util.LinkedHashMap<>();

    // ===== 池缓存 =====
    // 按 (稀有度, 来源档位) 缓存最终池结果；源开关变化时调用方应调用 invalidatePoolCache()。
    private record PoolKey(com.cyvalix.hextech.HextechRarity rarity, int filter) {}

    /**
     * Keyed by rarity and filter together, so pool(r) and pool(r, 0) share one entry. Filters 0
     * and 7 are cached separately even though neither filters by source.
     */
    private static final java.util.concurrent.ConcurrentHashMap<PoolKey, java.util.List<String>> POOL_CACHE = new java.util.concurrent.ConcurrentHashMap<>();
    /**
     * Holds one immutable equipment list per rarity; equipPool fills it and only
     * invalidatePoolCache empties it.
     */
    private static final java.util.concurrent.ConcurrentHashMap<com.cyvalix.hextech.HextechRarity, java.util.List<String>> EQUIP_CACHE = new java.util.concurrent.ConcurrentHashMap<>();
    /**
     * Keyed by forge tier. Only tier 2 differs in content, because buildForgePool adds slot_boost
     * there, yet every distinct tier value gets its own cached copy.
     */
    private static final java.util.concurrent.ConcurrentHashMap<Integer, java.util.List<String>> FORGE_CACHE = new java.util.concurrent.ConcurrentHashMap<>();

    /** 源可用性 / 连招解析表变化时调用，清空所有派生缓存。 */
    public static void invalidatePoolCache() {
        // All three caches must be cleared together. Each holds the result of config and mod-list
        // checks made at build time, so a cache left in place keeps serving entries from a source
        // that has since been switched off.
        POOL_CACHE.clear();
        EQUIP_CACHE.clear();
        FORGE_CACHE.clear();
        // ComboRegistry is told to invalidate in the same call, so one call resets every derived
        // table this registry knows of.
        ComboRegistry.invalidateResolved();
    }

    // ===========================================================
    //  来源识别：按词条 ID 前缀映射到开关分组（用于 isSourceEnabled）。
    //  无法识别前缀的归为 vanilla。
    //  新源：把前缀加进 SOURCE_PREFIXES，并在 HexConfig 添加对应开关。
    // ===========================================================
    private static final Map<String, String> SOURCE_PREFIXES = new java.util.LinkedHashMap<>();
    static {
        // Matching walks this map in insertion order and stops at the first prefix that fits. For
        // example, "hex_tacz_x" does not start with "tacz_", so it goes on and matches
        // "hex_tacz_".
        SOURCE_PREFIXES.put("tacz_",          "tacz");
        SOURCE_PREFIXES.put("hex_tacz_",      "tacz");
        SOURCE_PREFIXES.put("equip_tacz_",    "tacz");
        SOURCE_PREFIXES.put("hex_irons_",     "irons_spellbooks");
        SOURCE_PREFIXES.put("equip_irons_",   "irons_spellbooks");
        SOURCE_PREFIXES.put("hex_iaf_",       "iceandfire");
        SOURCE_PREFIXES.put("equip_iaf_",     "iceandfire");
        SOURCE_PREFIXES.put("hex_ac_",        "alexscaves");
        SOURCE_PREFIXES.put("equip_ac_",      "alexscaves");
        SOURCE_PREFIXES.put("hex_tf_",        "twilightforest");
        SOURCE_PREFIXES.put("equip_tf_",      "twilightforest");
        SOURCE_PREFIXES.put("hex_cataclysm_", "cataclysm");
        SOURCE_PREFIXES.put("hex_goety_",     "goety");
        SOURCE_PREFIXES.put("hex_mowzie_",    "mowziesmobs");
        SOURCE_PREFIXES.put("hex_artifact_",  "artifacts");
        SOURCE_PREFIXES.put("hex_relic_",     "relics");
        SOURCE_PREFIXES.put("hex_blade_",     "slashblade");
        SOURCE_PREFIXES.put("hex_farmer_",    "farmersdelight");
        SOURCE_PREFIXES.put("hex_quest_",     "ftbquests");
        SOURCE_PREFIXES.put("hex_emc_",       "projecte");
    }

    /**
     * 第三方源可自行调用此方法登记来源前缀。
     * 前缀按登记顺序匹配，后登记的优先级更低；同前缀会覆盖原映射。
     */
    public static void registerSourcePrefix(String prefix, String modid) {
        // A put on an existing key replaces the modid but keeps the key's first position in the
        // walk. A new prefix goes to the end, so any earlier prefix that also fits the same id
        // wins over it.
        SOURCE_PREFIXES.put(prefix, modid);
    }

    /** 按 ID 前缀解析来源分组 */
    public static String sourceOf(String id) {
        // Null and unmatched ids both fall back to "vanilla", which isSourceEnabled always treats
        // as enabled. Example: "hex_irons_x" gives "irons_spellbooks", while "hex_frenzy" matches
        // no prefix and gives "vanilla".
        if (id == null) return "vanilla";
        for (Map.Entry<String, String> e : SOURCE_PREFIXES.entrySet()) {
            if (id.startsWith(e.getKey())) return e.getValue();
        }
        return "vanilla";
    }

    /** 规范化来源名：别名表命中则映射，否则原样返回；空值返回 null。 */
    public static String normalizeSource(String raw) {
        // Null and empty input both return null, which sourceDisplayName then shows as plain text.
        // Example: "IAF" becomes "iceandfire", while "tacz" has no alias and is returned as is.
        if (raw == null || raw.isEmpty()) return null;
        String aliased = SOURCE_ALIAS.get(raw);
        return aliased != null ? aliased : raw;
    }

    /** 有本地化展示名的规范来源名；未收录原样显示。 */
    private static final Set<String> KNOWN_SOURCES = Set.of(
            "tacz", "irons_spellbooks", "alexscaves", "iceandfire", "twilightforest",
            "alexsmobs", "slashblade", "artifacts", "cataclysm", "projecte",
            "farmersdelight", "goety", "mowziesmobs", "ftbquests", "relics",
            "dlc_niyuan", "dlc_aram", "dlc_class");

    /** 来源简称 → 规范 modid。 */
    private static final Map<String, String> SOURCE_ALIAS = Map.of(
            "IAF", "iceandfire", "AC", "alexscaves", "TF", "twilightforest",
            "AM", "alexsmobs", "IRONS", "irons_spellbooks",
            "MOWZIE", "mowziesmobs", "FARMER", "farmersdelight");

    /** 来源的展示文案：已知来源走 lang key，否则原样显示。 */
    public static Component sourceDisplayName(String raw) {
        // Only names that normalize into KNOWN_SOURCES get a translation key. An unknown name such
        // as "foo" is shown literally, in its raw form rather than its normalized form.
        String key = normalizeSource(raw);
        // The null test guards the Set.of lookup, which throws on null. Example: "IAF" normalizes
        // to "iceandfire" and gets the key cyvalix.source.iceandfire. A null raw shows as empty
        // text.
        return (key != null && KNOWN_SOURCES.contains(key))
                ? Component.m_237115_("cyvalix.source." + key)
                : Component.m_237113_(raw == null ? "" : raw);
    }

    /** 强化档位倍率：0 白、1 金、2 彩由配置决定，其余档位为 1。 */
    public static double tierMult(int tier) {
        // Config values are read on each call rather than stored. Tiers outside 0..2, such as 3 or
        // -1, fall through to a neutral 1.0 multiplier.
        if (tier == 1) return HexConfig.FORGE_MULT_GOLD.get();
        if (tier == 2) return HexConfig.FORGE_MULT_PRISMATIC.get();
        if (tier == 0) return HexConfig.FORGE_MULT_SILVER.get();
        return 1.0;
    }

    // 强化词条 → 属性修正
    private static final Map<String, HextechDefinition.ModSpec> FORGE_MODS = new java.util.LinkedHashMap<>();
    // 模组事件类强化词条 → {事件 key, 每级数值}
    private static final Map<String, String[]> FORGE_EVENT_MODS = new java.util.LinkedHashMap<>();
    /**
     * Makes ensureForgeExt insert the deferred forge stats only on its first run.
     */
    private static boolean forgeExtReady = false;

    /**
     * Pairs an attribute with its perLevel amount; used by the static registrations and by
     * ensureForgeExt.
     */
    private static HextechDefinition.ModSpec mod(net.minecraft.world.entity.ai.attributes.Attribute attr, double perLevel) {
        return new HextechDefinition.ModSpec(attr, perLevel);
    }

    /** 首次使用时补齐依赖 Forge / 模组属性注册的强化词条。 */
    private static void ensureForgeExt() {
        if (forgeExtReady) return;
        // The flag is set before any insert, so a block that fails below is not retried on later
        // calls and its stats simply stay absent.
        forgeExtReady = true;
        // Each group has its own try, so a failure in one still leaves the other groups in place.
        // The static block has already run by now, so these stats come after the vanilla stats in
        // FORGE_MODS order.
        try {
            FORGE_MODS.put("reach", mod(net.minecraftforge.common.ForgeMod.ENTITY_REACH.get(), 0.30));
            FORGE_MODS.put("step", mod(net.minecraftforge.common.ForgeMod.STEP_HEIGHT_ADDITION.get(), 0.20));
        } catch (Exception ignored) {}
        // Iron's Spellbooks 属性：未安装或不可用时整体兜住
        try {
            // Catching Throwable rather than Exception also covers linkage errors such as
            // NoClassDefFoundError, which the JVM raises when the spell mod's classes are missing.
            // Any stat put before the failure stays in the map.
            FORGE_MODS.put("spell_power", mod(AttributeRegistry.SPELL_POWER.get(), 0.5));
            FORGE_MODS.put("max_mana", mod(AttributeRegistry.MAX_MANA.get(), 3.0));
            FORGE_MODS.put("mana_regen", mod(AttributeRegistry.MANA_REGEN.get(), 0.5));
            FORGE_MODS.put("spell_cd", mod(AttributeRegistry.COOLDOWN_REDUCTION.get(), 0.02));
            FORGE_MODS.put("cast_haste", mod(AttributeRegistry.CAST_TIME_REDUCTION.get(), 0.02));
        } catch (Throwable ignored) {}
        // These event entries hold only a key and a number string. Whether the matching mod is
        // present is not checked here; forgeEventSourceEnabled checks it later, on each call.
        try {
            FORGE_EVENT_MODS.put("dragon_bane",    new String[]{"iaf_dragon_damage", "0.05"});
            FORGE_EVENT_MODS.put("radiation_ward", new String[]{"ac_radiation_resist", "0.05"});
            FORGE_EVENT_MODS.put("deep_breath",    new String[]{"ac_deep_breath", "1"});
            FORGE_EVENT_MODS.put("boss_bane",      new String[]{"tf_boss_damage", "0.05"});
            FORGE_EVENT_MODS.put("beast_bane",     new String[]{"am_mob_damage", "0.05"});
        } catch (Throwable ignored) {}
        // These entries are added unconditionally, and forgeEventSourceEnabled likewise decides
        // whether they reach a pool.
        FORGE_EVENT_MODS.put("tacz_power", new String[]{"tacz_power", "0.03"});
        FORGE_EVENT_MODS.put("tacz_crit", new String[]{"tacz_crit", "0.02"});
        FORGE_EVENT_MODS.put("tacz_reload_haste", new String[]{"tacz_reload_haste", "0.02"});
        FORGE_EVENT_MODS.put("spell_pen", new String[]{"spell_pen", "0.02"});
        FORGE_EVENT_MODS.put("spell_lifesteal", new String[]{"spell_lifesteal", "0.02"});
        FORGE_EVENT_MODS.put("goety_soul", new String[]{"goety_soul", "0.03"});
        FORGE_EVENT_MODS.put("blade_damage", new String[]{"blade_damage", "0.04"});
        FORGE_EVENT_MODS.put("relic_drop", new String[]{"relic_drop", "0.03"});
        FORGE_EVENT_MODS.put("ac_deep_damage", new String[]{"ac_deep_damage", "0.04"});
        FORGE_EVENT_MODS.put("cataclysm_resist", new String[]{"cataclysm_resist", "0.04"});
        FORGE_EVENT_MODS.put("mowzie_damage", new String[]{"mowzie_damage", "0.04"});
        FORGE_EVENT_MODS.put("farmer_drop", new String[]{"farmer_drop", "0.05"});
    }

    // ===========================================================
    //  Registration
    // ===========================================================
    static {
        // ---- Silver ----
        register("hex_frenzy",    HextechRarity.SILVER,   8,
                List.of(mod(Attributes.f_22283_, 0.28),
                        mod(Attributes.f_22279_, 0.0112)),
                null);
        // Each register call stores an id, a rarity, a draw weight and the list of attribute
        // modifiers; no built-in entry sets a special effect. Silver weights are 8, gold 6 and 5,
        // prismatic 5 and 3, and a pool lists higher weights first.
        register("hex_swiftblade", HextechRarity.SILVER, 8,
                List.of(mod(Attributes.f_22283_, 0.175),
                        mod(Attributes.f_22281_, 0.6)),
                null);
        register("hex_tracker",   HextechRarity.SILVER,   8,
                List.of(mod(Attributes.f_22279_, 0.0084),
                        mod(Attributes.f_22281_, 0.6)),
                null);

        // ---- Gold ----
        register("hex_titan",     HextechRarity.GOLD,     6,
                List.of(mod(Attributes.f_22281_, 2.5),
                        mod(Attributes.f_22276_, 6.0)),
                null);
        register("hex_legend",    HextechRarity.GOLD,     5,
                List.of(mod(Attributes.f_22281_, 1.0),
                        mod(Attributes.f_22284_, 2.0),
                        mod(Attributes.f_22276_, 4.0),
                        mod(Attributes.f_22279_, 0.0045),
                        mod(Attributes.f_22283_, 0.105)),
                null);

        // ---- Prismatic ----
        register("hex_warden",    HextechRarity.PRISMATIC, 5,
                List.of(mod(Attributes.f_22284_, 8.0),
                        mod(Attributes.f_22278_, 0.2),
                        mod(Attributes.f_22276_, 8.0)),
                null);
        // Registered with an empty modifier list, so this hex carries no ModSpec at all.
        register("hex_slot_boost", HextechRarity.PRISMATIC, 3,
                List.of(),
                null);

        // ---- 原版属性强化词条 ----
        FORGE_MODS.put("atk", mod(Attributes.f_22281_, 0.75));
        // The vanilla forge stats are put at class init, before any static method can run
        // ensureForgeExt, so they always lead FORGE_MODS and every forge pool list.
        FORGE_MODS.put("armor", mod(Attributes.f_22284_, 1.5));
        FORGE_MODS.put("hp", mod(Attributes.f_22276_, 3.0));
        FORGE_MODS.put("spd", mod(Attributes.f_22279_, 0.0012));
        FORGE_MODS.put("aspd", mod(Attributes.f_22283_, 0.025));
        FORGE_MODS.put("luck", mod(Attributes.f_22286_, 0.375));
        FORGE_MODS.put("knockback", mod(Attributes.f_22282_, 0.12));
        FORGE_MODS.put("resist", mod(Attributes.f_22278_, 0.025));
        FORGE_MODS.put("tough", mod(Attributes.f_22285_, 0.25));
        // isPercentForgeStat names exactly these five pct keys. Being in that list changes both
        // how they are displayed and their forgeWeight.
        FORGE_MODS.put("hppct", mod(Attributes.f_22276_, 0.05));
        FORGE_MODS.put("aspdpct", mod(Attributes.f_22283_, 0.03));
        FORGE_MODS.put("atkpct", mod(Attributes.f_22281_, 0.03));
        FORGE_MODS.put("armorpct", mod(Attributes.f_22284_, 0.03));
        FORGE_MODS.put("luckpct", mod(Attributes.f_22286_, 0.05));
    }

    /**
     * Reads only the built-in table. Unlike resolveDef it never asks the extra lookup hook, so ids
     * served only by the hook return null here.
     */
    public static HextechDefinition get(String id) { return DEFINITIONS.get(id); }
    /**
     * Returns a live view of the table's values in insertion order, so callers iterating it see
     * later put calls.
     */
    public static java.util.Collection<HextechDefinition> all() { return DEFINITIONS.values(); }

    /** 直接写入一条定义（与内建 register 同表）。 */
    public static void put(String id, HextechDefinition def) { DEFINITIONS.put(id, def); }

    /** 内建表未命中时的定义解析钩子。 */
    public interface ExtraDefLookup { HextechDefinition lookup(String id); }
    /**
     * volatile, so a hook set on one thread is visible to readers on another; null means no hook
     * is set.
     */
    private static volatile ExtraDefLookup extraDefLookup;
    public static void setExtraDefLookup(ExtraDefLookup l) { extraDefLookup = l; }

    /** 词条定义查询：内建优先，未命中走额外解析钩子。 */
    public static HextechDefinition resolveDef(String id) {
        // Built-in entries shadow the hook: for an id in both, the hook is never asked.
        HextechDefinition d = DEFINITIONS.get(id);
        if (d != null) return d;
        // The hook is read into a local once, so the null check and the call use the same hook
        // even if setExtraDefLookup runs in between. Returns null when neither source knows the
        // id.
        ExtraDefLookup l = extraDefLookup;
        return l != null ? l.lookup(id) : null;
    }

    /**
     * 源开关：vanilla 恒启用；DLC 组看 DLC 总闸；
     * 其余 mod 需已加载，再看该源的总闸与对应内容类型的细分开关。
     */
    public static boolean isSourceEnabled(String modid, String contentType) {
        // Vanilla and the three DLC groups are decided before the mod list is consulted, so their
        // result depends only on config, never on loaded mods.
        if (modid == null || "vanilla".equals(modid)) return true;
        if ("dlc_niyuan".equals(modid)) return HexConfig.DLC_NIYUAN_ENABLED.get();
        if ("dlc_aram".equals(modid)) return HexConfig.DLC_ARAM_ENABLED.get();
        if ("dlc_class".equals(modid)) return HexConfig.DLC_CLASS_ENABLED.get();
        // Any other source, including one added through registerSourcePrefix, is off while its mod
        // is absent, whatever the config says.
        if (!ModList.get().isLoaded(modid)) return false;
        if ("tacz".equals(modid)) {
            // The six sources below follow one pattern: the content master switch and the switch
            // for the requested type must both be on, and a type other than hex, forge or equip
            // follows the master alone. contentType must not be null here, since a string switch
            // throws on null.
            return HexConfig.ENABLE_TACZ_CONTENT.get() && switch (contentType) {
                case "hex" -> HexConfig.ENABLE_TACZ_HEXTECH.get();
                case "forge" -> HexConfig.ENABLE_TACZ_FORGE.get();
                case "equip" -> HexConfig.ENABLE_TACZ_EQUIP.get();
                default -> true;
            };
        }
        if ("irons_spellbooks".equals(modid)) {
            return HexConfig.ENABLE_IRONS_CONTENT.get() && switch (contentType) {
                case "hex" -> HexConfig.ENABLE_IRONS_HEXTECH.get();
                case "forge" -> HexConfig.ENABLE_IRONS_FORGE.get();
                case "equip" -> HexConfig.ENABLE_IRONS_EQUIP.get();
                default -> true;
            };
        }
        if ("iceandfire".equals(modid)) {
            return HexConfig.ENABLE_IAF_CONTENT.get() && switch (contentType) {
                case "hex" -> HexConfig.ENABLE_IAF_HEXTECH.get();
                case "forge" -> HexConfig.ENABLE_IAF_FORGE.get();
                case "equip" -> HexConfig.ENABLE_IAF_EQUIP.get();
                default -> true;
            };
        }
        if ("alexscaves".equals(modid)) {
            return HexConfig.ENABLE_AC_CONTENT.get() && switch (contentType) {
                case "hex" -> HexConfig.ENABLE_AC_HEXTECH.get();
                case "forge" -> HexConfig.ENABLE_AC_FORGE.get();
                case "equip" -> HexConfig.ENABLE_AC_EQUIP.get();
                default -> true;
            };
        }
        if ("twilightforest".equals(modid)) {
            return HexConfig.ENABLE_TF_CONTENT.get() && switch (contentType) {
                case "hex" -> HexConfig.ENABLE_TF_HEXTECH.get();
                case "forge" -> HexConfig.ENABLE_TF_FORGE.get();
                case "equip" -> HexConfig.ENABLE_TF_EQUIP.get();
                default -> true;
            };
        }
        if ("alexsmobs".equals(modid)) {
            return HexConfig.ENABLE_AM_CONTENT.get() && switch (contentType) {
                case "hex" -> HexConfig.ENABLE_AM_HEXTECH.get();
                case "forge" -> HexConfig.ENABLE_AM_FORGE.get();
                case "equip" -> HexConfig.ENABLE_AM_EQUIP.get();
                default -> true;
            };
        }
        // 其余派系源（cataclysm/goety/mowziesmobs/artifacts/relics/slashblade/farmersdelight/ftbquests）：
        // 内容总闸 + 词条/装备细分开关
        Boolean moreMaster = switch (modid) {
            // These eight sources have master, hex and equip switches but no forge switch, so
            // "forge" follows the master alone. A null result marks a modid outside this group.
            case "cataclysm"      -> HexConfig.ENABLE_CATACLYSM_CONTENT.get();
            case "goety"          -> HexConfig.ENABLE_GOETY_CONTENT.get();
            case "mowziesmobs"    -> HexConfig.ENABLE_MOWZIESMOBS_CONTENT.get();
            case "artifacts"      -> HexConfig.ENABLE_ARTIFACTS_CONTENT.get();
            case "relics"         -> HexConfig.ENABLE_RELICS_CONTENT.get();
            case "slashblade"     -> HexConfig.ENABLE_SLASHBLADE_CONTENT.get();
            case "farmersdelight" -> HexConfig.ENABLE_FARMERSDELIGHT_CONTENT.get();
            case "ftbquests"      -> HexConfig.ENABLE_FTBQUESTS_CONTENT.get();
            default -> null;
        };
        // Both sub-switches are read on every call in this group, whatever contentType is. Their
        // default branches can only be reached by "ftbquests", since moreMaster is non-null only
        // for these eight ids. Example: goety with master on and hex off gives false for "hex" and
        // true for "forge".
        if (moreMaster != null) {
            Boolean moreHex = switch (modid) {
                case "cataclysm"      -> HexConfig.ENABLE_CATACLYSM_HEXTECH.get();
                case "goety"          -> HexConfig.ENABLE_GOETY_HEXTECH.get();
                case "mowziesmobs"    -> HexConfig.ENABLE_MOWZIESMOBS_HEXTECH.get();
                case "artifacts"      -> HexConfig.ENABLE_ARTIFACTS_HEXTECH.get();
                case "relics"         -> HexConfig.ENABLE_RELICS_HEXTECH.get();
                case "slashblade"     -> HexConfig.ENABLE_SLASHBLADE_HEXTECH.get();
                case "farmersdelight" -> HexConfig.ENABLE_FARMERSDELIGHT_HEXTECH.get();
                default               -> HexConfig.ENABLE_FTBQUESTS_HEXTECH.get();
            };
            Boolean moreEquip = switch (modid) {
                case "cataclysm"      -> HexConfig.ENABLE_CATACLYSM_EQUIP.get();
                case "goety"          -> HexConfig.ENABLE_GOETY_EQUIP.get();
                case "mowziesmobs"    -> HexConfig.ENABLE_MOWZIESMOBS_EQUIP.get();
                case "artifacts"      -> HexConfig.ENABLE_ARTIFACTS_EQUIP.get();
                case "relics"         -> HexConfig.ENABLE_RELICS_EQUIP.get();
                case "slashblade"     -> HexConfig.ENABLE_SLASHBLADE_EQUIP.get();
                case "farmersdelight" -> HexConfig.ENABLE_FARMERSDELIGHT_EQUIP.get();
                default               -> HexConfig.ENABLE_FTBQUESTS_EQUIP.get();
            };
            boolean sub = switch (contentType) {
                case "hex" -> moreHex;
                case "equip" -> moreEquip;
                default -> true;             // 其他内容类型无细分开关，随总闸
            };
            return moreMaster && sub;
        }
        // EMC：仅海克斯有细分开关
        if ("projecte".equals(modid)) {
            // projecte has a hex switch only, so "equip", "forge" and anything else follow the
            // master switch.
            return HexConfig.ENABLE_EMC_CONTENT.get() && switch (contentType) {
                case "hex" -> HexConfig.ENABLE_EMC_HEXTECH.get();
                default -> true;
            };
        }
        // A loaded mod that matches no branch, such as one whose prefix came through
        // registerSourcePrefix, has no switches and is always enabled.
        return true;
    }

    /** 需要前置 mod 的职业包 → 所需 modid */
    private static final Map<String, String> CLASS_REQUIRE_MOD = Map.ofEntries(
            Map.entry("hex_class_cook", "farmersdelight"),
            Map.entry("hex_class_blade", "slashblade"),
            Map.entry("hex_class_arcanist", "irons_spellbooks"),
            Map.entry("hex_class_slayer", "cataclysm"),
            Map.entry("hex_class_shaman", "goety"),
            Map.entry("hex_class_curator", "artifacts"),
            Map.entry("hex_class_relic", "relics"),
            Map.entry("hex_class_dragonknight", "iceandfire"),
            Map.entry("hex_class_beastmaster", "alexsmobs"),
            Map.entry("hex_class_alchemist", "projecte"),
            Map.entry("hex_class_gunsmith", "tacz"),
            Map.entry("hex_class_woodwalker", "twilightforest"));

    /** 词条级可用性：内容包开关 → 职业包前置 mod → 源开关。 */
    public static boolean isEnabled(HextechDefinition def, String contentType) {
        // A null definition is never enabled, so a failed resolveDef lookup can be passed straight
        // in.
        if (def == null) return false;
        // 属于内容包的词条只看内容包开关
        Boolean packEn = DlcManager.packEnabledOf(def.id);
        // A non-null pack answer is final. Pack entries skip the class-mod check and the source
        // switches entirely, even when their source is a third-party mod.
        if (packEn != null) return packEn;
        // Class packs need their mod loaded on top of their source switches. Example:
        // "hex_class_gunsmith" returns false while tacz is absent, even if its source field were
        // "vanilla".
        String req = CLASS_REQUIRE_MOD.get(def.id);
        if (req != null && !ModList.get().isLoaded(req)) return false;
        return isSourceEnabled(def.source, contentType);
    }

    /** 无需前置 mod 的原版职业包 id */
    private static final Set<String> VANILLA_CLASSES = Set.of(
            "hex_class_archaeologist", "hex_class_beekeeper",
            "hex_class_trimmer", "hex_class_warden");

    /**
     * 来源校验：未知 source 列出来源与计数；
     * hex_class_* 未登记前置 mod 且不在原版白名单 → 报 id（目标 mod 缺失时不会被隐藏）。
     */
    public static void validateSources() {
        // Unknown sources are counted per name, in first-seen order, so the warning can list each
        // one with its count.
        Map<String, Integer> unknown = new java.util.LinkedHashMap<>();
        java.util.List<String> unregistered = new java.util.ArrayList<>();
        int checked = 0;
        // Hexes come first, then equipment, so both reports list ids in that order.
        java.util.List<HextechDefinition> all = new java.util.ArrayList<>(DEFINITIONS.values());
        all.addAll(EQUIPMENTS.values());
        for (HextechDefinition d : all) {
            // This check runs before the blank-source skip below, so a class pack with no source
            // is still reported.
            if (d.id.startsWith("hex_class_") && !CLASS_REQUIRE_MOD.containsKey(d.id)
                    && !VANILLA_CLASSES.contains(d.id)) {
                unregistered.add(d.id);
            }
            String s = d.source;
            if (s == null || s.isBlank()) continue;
            checked++;
            // Names are compared as stored, without normalizeSource. An alias such as "IAF" in a
            // source field counts as unknown, while "vanilla" passes even though it is not in
            // KNOWN_SOURCES.
            if (!"vanilla".equals(s) && !KNOWN_SOURCES.contains(s)) unknown.merge(s, 1, Integer::sum);
        }
        // checked counts only entries with a non-blank source, so the success message leaves out
        // entries without one.
        if (unknown.isEmpty()) {
            com.cyvalix.Cyvalix.LOGGER.info(
                    "[Cyvalix] source 校验通过：{} 条带来源内容全部可识别", checked);
        } else {
            com.cyvalix.Cyvalix.LOGGER.warn(
                    "[Cyvalix] source 校验：{} 个未知来源（这些内容不会进池，检查是否拼错或漏登记白名单）",
                    unknown.size());
            for (var e : unknown.entrySet())
                com.cyvalix.Cyvalix.LOGGER.warn("[Cyvalix]   source=\"{}\" 共 {} 条", e.getKey(), e.getValue());
        }
        if (unregistered.isEmpty()) {
            com.cyvalix.Cyvalix.LOGGER.info("[Cyvalix] 职业包校验通过：全部 hex_class_* 已登记或属原版职业白名单");
        } else {
            com.cyvalix.Cyvalix.LOGGER.warn(
                    "[Cyvalix] 职业包校验：{} 个 hex_class_* 未登记且不在原版白名单（目标 mod 缺失时不会被隐藏）",
                    unregistered.size());
            for (String id : unregistered) com.cyvalix.Cyvalix.LOGGER.warn("[Cyvalix]   {}", id);
        }
    }

    // ===========================================================
    //  装备（独立注册表与池）
    // ===========================================================
    public static HextechDefinition getEquip(String id) { return EQUIPMENTS.get(id); }
    public static java.util.Collection<HextechDefinition> allEquips() { return EQUIPMENTS.values(); }
    /**
     * Like put, this neither checks the id nor clears EQUIP_CACHE. The entry reaches equipPool
     * only after invalidatePoolCache, or for a rarity not yet cached.
     */
    public static void putEquip(String id, HextechDefinition def) { EQUIPMENTS.put(id, def); }

    /** rarity 对应的已启用装备池（按权重降序，结果缓存为不可变列表）。 */
    public static List<String> equipPool(HextechRarity rarity) {
        // The list is copied into an immutable List before caching, so callers that reorder it,
        // like rollEquipOptions, must copy it first. A rarity with nothing enabled caches an empty
        // list, which stays until invalidatePoolCache.
        return EQUIP_CACHE.computeIfAbsent(rarity, r -> java.util.List.copyOf(buildEquipPool(r)));
    }

    /** 装备池构建（仅经 EQUIP_CACHE 懒填）。 */
    private static List<String> buildEquipPool(HextechRarity r) {
        // Sorting by negated weight puts heavy entries first. The stream sort is stable for this
        // ordered source, so equal weights keep EQUIPMENTS insertion order.
        return EQUIPMENTS.values().stream()
                .filter(d -> d.rarity == r && isEnabled(d, "equip"))
                .sorted(Comparator.comparingInt(d -> -d.weight))
                .map(d -> d.id).collect(Collectors.toList());
    }

    /** 从池里随机打乱，取至多 3 件候选。 */
    public static List<String> rollEquipOptions(HextechRarity pool) {
        // A fresh copy is shuffled because the cached pool is immutable and shared.
        List<String> poolIds = new java.util.ArrayList<>(equipPool(pool));
        java.util.Collections.shuffle(poolIds);
        // Weights play no part here; every pool entry is equally likely to be offered. The result
        // is a view of the local copy: all entries when the pool has fewer than three, and none
        // when it is empty.
        return poolIds.subList(0, Math.min(3, poolIds.size()));
    }

    /** rarity 对应的已启用海克斯池（不按来源过滤）。 */
    public static List<String> pool(HextechRarity rarity) { return pool(rarity, 0); }

    /** 按来源档分池：1=原版，2=第三方 mod，3=DLC / 内容包，其他=不过滤。 */
    public static List<String> pool(HextechRarity rarity, int filter) {
        // Example: pool(GOLD) and pool(GOLD, 0) hit the same entry, while pool(GOLD, 2) builds a
        // separate list of third-party entries only.
        return POOL_CACHE.computeIfAbsent(new PoolKey(rarity, filter),
                k -> java.util.List.copyOf(buildPool(k.rarity(), k.filter())));
    }

    /** 海克斯池构建（仅经 POOL_CACHE 懒填）。 */
    private static List<String> buildPool(HextechRarity rarity, int filter) {
        // Uses the same weight-descending, stable order as buildEquipPool, but checks the "hex"
        // content type and applies the source filter.
        return DEFINITIONS.values().stream()
                .filter(d -> d.rarity == rarity && isEnabled(d, "hex") && matchSourceFilter(d, filter))
                .sorted(Comparator.comparingInt(d -> -d.weight))
                .map(d -> d.id).collect(Collectors.toList());
    }

    /** 来源档判定：1=仅原版、2=非原版且非 DLC、3=仅 DLC / 内容包、其他=不过滤。 */
    private static boolean matchSourceFilter(HextechDefinition def, int filter) {
        // Zero and negative filters accept everything, as do values above 3 in the switch below.
        if (filter <= 0) return true;
        // A missing source counts as vanilla, matching the fallback in sourceOf.
        String s = def.source == null ? "vanilla" : def.source;
        return switch (filter) {
            case 1 -> "vanilla".equals(s);
            // Filter 2 excludes vanilla, the three DLC groups and any pack content, leaving only
            // third-party mod entries.
            case 2 -> !"vanilla".equals(s) && !"dlc_niyuan".equals(s) && !"dlc_aram".equals(s) && !"dlc_class".equals(s) && !com.cyvalix.dlc.DlcManager.isPackContent(def.id);
            // Pack content is judged by id, not by source. A pack entry whose source is "vanilla"
            // passes filter 1 and filter 3, so it shows up in both pools.
            case 3 -> "dlc_niyuan".equals(s) || "dlc_aram".equals(s) || "dlc_class".equals(s) || com.cyvalix.dlc.DlcManager.isPackContent(def.id);
            default -> true;
        };
    }

    // ===========================================================
    //  Forge / random enemy hex helpers
    // ===========================================================
    public static final List<String> ENEMY_HEX_POOL = List.of(
            "fury", "swift",
            "bulwark", "shield", "regen",
            "phantom", "aegis", "titan",
            "aqua", "inferno", "vampiric",
            "volatile", "splinter", "frost", "unyielding");

    /**
     * Like ENEMY_HEX_POOL, this is a fixed list read by index. No config switch or mod check
     * applies to either list.
     */
    public static final List<String> ENEMY_FORGE_POOL = List.of(
            "hp", "atk", "armor", "speed", "kb", "aspd", "tough",
            "knock", "range", "jump", "vital", "might");

    /** 可用强化词条（属性词条 + 已启用源的模组事件词条）。 */
    public static List<String> forgeStats() {
        // ensureForgeExt runs first so that the Forge and spell stats are included.
        ensureForgeExt();
        // A new mutable list is built on every call and nothing is cached. All attribute stats are
        // listed, including the spell ones, and only event stats go through
        // forgeEventSourceEnabled.
        List<String> all = new ArrayList<>(FORGE_MODS.keySet());
        for (Map.Entry<String, String[]> e : FORGE_EVENT_MODS.entrySet())
            if (forgeEventSourceEnabled(e.getKey())) all.add(e.getKey());
        return all;
    }

    /**
     * Exactly the five pct attribute stats; forgeWeight uses this test to move them off the flat
     * weight of 10.
     */
    public static boolean isPercentForgeStat(String stat) {
        return "hppct".equals(stat) || "aspdpct".equals(stat) || "atkpct".equals(stat)
                || "armorpct".equals(stat) || "luckpct".equals(stat);
    }
    public static boolean isPercentForgeDisplay(String stat) {
        if (isPercentForgeStat(stat) || "cast_haste".equals(stat) || "spell_cd".equals(stat))
            return true;
        // The order matters: deep_breath is an event stat, so without this early false the
        // containsKey test below would show its fixed amount as a percentage.
        if ("deep_breath".equals(stat)) return false;   // 数值为固定量，不按百分比展示
        return FORGE_EVENT_MODS.containsKey(stat);      // 模组事件类按百分比展示
    }

    /** 旁路缓存构建指定档位的强化池；彩档额外含 slot_boost。 */
    private static List<String> buildForgePool(int tier) {
        // Same content as forgeStats, plus slot_boost on tier 2. The event filter runs once at
        // build time, so the cached pool keeps that result until invalidatePoolCache.
        ensureForgeExt();
        List<String> pool = new java.util.ArrayList<>(FORGE_MODS.keySet());
        for (Map.Entry<String, String[]> e : FORGE_EVENT_MODS.entrySet())
            if (forgeEventSourceEnabled(e.getKey())) pool.add(e.getKey());
        if (tier == 2) pool.add("slot_boost");
        return pool;
    }

    public static List<String> forgePool(int tier) {
        // Example: forgePool(2) lists the vanilla stats, then any deferred Forge and spell stats,
        // then the enabled event stats, with "slot_boost" last.
        return FORGE_CACHE.computeIfAbsent(tier, t -> java.util.List.copyOf(buildForgePool(t)));
    }

    /** 模组事件加成：对应源 mod 已加载且该源开关打开才并入池。 */
    private static boolean forgeEventSourceEnabled(String stat) {
        // Each mod-backed stat needs its mod loaded and its source's content switch on. The first
        // six source groups also need their forge switch, while the last six have none. Attribute
        // stats and unknown names hit default and pass.
        return switch (stat) {
            case "dragon_bane" -> modLoaded("iceandfire") && HexConfig.ENABLE_IAF_CONTENT.get() && HexConfig.ENABLE_IAF_FORGE.get();
            case "radiation_ward", "deep_breath", "ac_deep_damage" -> modLoaded("alexscaves") && HexConfig.ENABLE_AC_CONTENT.get() && HexConfig.ENABLE_AC_FORGE.get();
            case "boss_bane" -> modLoaded("twilightforest") && HexConfig.ENABLE_TF_CONTENT.get() && HexConfig.ENABLE_TF_FORGE.get();
            case "beast_bane" -> modLoaded("alexsmobs") && HexConfig.ENABLE_AM_CONTENT.get() && HexConfig.ENABLE_AM_FORGE.get();
            case "tacz_power", "tacz_crit", "tacz_reload_haste" -> modLoaded("tacz") && HexConfig.ENABLE_TACZ_CONTENT.get() && HexConfig.ENABLE_TACZ_FORGE.get();
            case "spell_pen", "spell_lifesteal" -> modLoaded("irons_spellbooks") && HexConfig.ENABLE_IRONS_CONTENT.get() && HexConfig.ENABLE_IRONS_FORGE.get();
            case "goety_soul" -> modLoaded("goety") && HexConfig.ENABLE_GOETY_CONTENT.get();
            case "blade_damage" -> modLoaded("slashblade") && HexConfig.ENABLE_SLASHBLADE_CONTENT.get();
            case "relic_drop" -> modLoaded("relics") && HexConfig.ENABLE_RELICS_CONTENT.get();
            case "cataclysm_resist" -> modLoaded("cataclysm") && HexConfig.ENABLE_CATACLYSM_CONTENT.get();
            case "mowzie_damage" -> modLoaded("mowziesmobs") && HexConfig.ENABLE_MOWZIESMOBS_CONTENT.get();
            case "farmer_drop" -> modLoaded("farmersdelight") && HexConfig.ENABLE_FARMERSDELIGHT_CONTENT.get();
            default -> true; // 原版属性词条永远可用
        };
    }
    private static boolean modLoaded(String modid) {
        // If the mod list itself throws, the mod counts as loaded, and the config switches decide.
        try { return ModList.get().isLoaded(modid); } catch (Throwable ignored) { return true; }
    }

    /** 强化词条抽取权重：普通原版词条固定 10，其余按档位与类别取值。 */
    public static int forgeWeight(int tier, String stat) {
        // Weighs 3 on tier 2 and 0 on every other tier.
        if ("slot_boost".equals(stat)) return tier == 2 ? 3 : 0;   // 仅彩档
        // Reads FORGE_EVENT_MODS as filled so far, without calling ensureForgeExt. Event stats are
        // only recognized after some forge method, such as forgePool, has run it.
        boolean event = FORGE_EVENT_MODS.containsKey(stat);
        boolean spell = stat.startsWith("spell_") || stat.equals("max_mana") || stat.equals("mana_regen") || stat.equals("cast_haste");
        boolean hi = "reach".equals(stat) || "step".equals(stat);
        boolean pct = isPercentForgeStat(stat);
        // Plain vanilla stats such as "atk" or "hp" weigh 10 on every tier; the tier rules below
        // only scale the special groups.
        if (!hi && !pct && !spell && !event) return 10;
        // Worked values for tiers 0, 1 and 2: "hppct" weighs 1, 6, 10; "spell_power" or any event
        // stat 2, 8, 10; "reach" 1, 6, 8. Negative tiers act like tier 0, and tiers above 2 like
        // tier 2.
        if (tier <= 0) return (spell || event) ? 2 : 1;
        if (tier == 1) return (spell || event) ? 8 : 6;
        return (spell || event) ? 10 : (hi ? 8 : 10);
    }

    /** 全量强化词条（属性词条 + 全部模组事件词条，不看源开关）。 */
    public static List<String> forgeStatsAll() {
        // Lists every stat with no switch check, including event stats whose mod is absent.
        ensureForgeExt();
        List<String> all = new java.util.ArrayList<>(FORGE_MODS.keySet());
        all.addAll(FORGE_EVENT_MODS.keySet());
        return all;
    }
    /** stat 对应的 ModSpec；模组事件词条返回无属性、仅带每级数值的 ModSpec；未知词条返回 null。 */
    public static HextechDefinition.ModSpec forgeMod(String stat) {
        // Attribute stats win over event stats of the same name, because FORGE_MODS is checked
        // first.
        ensureForgeExt();
        HextechDefinition.ModSpec s = FORGE_MODS.get(stat);
        if (s != null) return s;
        String[] ev = FORGE_EVENT_MODS.get(stat);
        // Event stats yield a ModSpec with a null attribute and the parsed number, so
        // "deep_breath" gives 1.0 and "dragon_bane" gives 0.05. An unparseable number returns
        // null, the same as an unknown stat.
        if (ev != null) try { return new HextechDefinition.ModSpec(null, Double.parseDouble(ev[1])); } catch (Exception ignored) {}
        return null;
    }
    /** 模组事件加成词条的 eventKey；非事件词条返回 null。 */
    public static String forgeEventKey(String stat) {
        // Example: "dragon_bane" gives "iaf_dragon_damage", while "tacz_power" maps to a key of
        // its own name.
        ensureForgeExt();
        String[] ev = FORGE_EVENT_MODS.get(stat);
        return ev == null ? null : ev[0];
    }
    /** 该强化词条所属来源 mod 的标签；非模组词条返回 null。 */
    public static String forgeStatSourceTag(String stat) {
        // Each tag is either an alias in SOURCE_ALIAS or a canonical id, so normalizeSource
        // resolves it; "IAF" becomes "iceandfire" and "tacz" stays "tacz". This switch does not
        // read FORGE_EVENT_MODS, so it works before ensureForgeExt.
        return switch (stat) {
            case "dragon_bane" -> "IAF";
            case "radiation_ward", "deep_breath", "ac_deep_damage" -> "AC";
            case "boss_bane" -> "TF";
            case "beast_bane" -> "AM";
            case "tacz_power", "tacz_crit", "tacz_reload_haste" -> "tacz";
            case "spell_pen", "spell_lifesteal" -> "IRONS";
            case "goety_soul" -> "goety";
            case "blade_damage" -> "slashblade";
            case "relic_drop" -> "relics";
            case "cataclysm_resist" -> "cataclysm";
            case "mowzie_damage" -> "MOWZIE";
            case "farmer_drop" -> "FARMER";
            default -> null;
        };
    }

    /** 随机档位：三档权重由 HexConfig 独立配置。 */
    public static int randomTier() {
        int wSilver = HexConfig.WEIGHT_SILVER.get();
        int wGold = HexConfig.WEIGHT_GOLD.get();
        int wPrism = HexConfig.WEIGHT_PRISMATIC.get();
        // Example: silver 60, gold 30 and prismatic 10 give a total of 100; rolls 0-9 return 2,
        // 10-39 return 1 and 40-99 return 0. Math.max keeps nextInt from throwing when all weights
        // are 0; the roll is then 0 and the result is silver. A new Random is made on each call.
        int roll = new java.util.Random().nextInt(Math.max(1, wSilver + wGold + wPrism));
        if (roll < wPrism) return 2;
        if (roll < wPrism + wGold) return 1;
        return 0;
    }

    /**
     * Shared generator for randomOf; randomTier and rollEquipOptions use their own randomness.
     */
    private static final Random RNG = new Random();

    /**
     * Takes its index from the caller's generator rather than RNG, and applies no switch or mod
     * check.
     */
    public static String randomEnemyHex(RandomSource r)   { return ENEMY_HEX_POOL.get(r.m_188503_(ENEMY_HEX_POOL.size())); }
    public static String randomEnemyForge(RandomSource r) { return ENEMY_FORGE_POOL.get(r.m_188503_(ENEMY_FORGE_POOL.size())); }

    /** Random draw from `pool(rarity)` (excluding any 'excludeId'). */
    public static String randomOf(HextechRarity rarity, String excludeId) {
        // Copied because the cached pool is immutable. remove(Object) drops only the first equal
        // id, and an excludeId not in the pool leaves the list unchanged.
        List<String> p = new java.util.ArrayList<>(pool(rarity));
        if (excludeId != null) p.remove(excludeId);
        // Null means nothing is left, as when the pool is empty or holds only excludeId. The draw
        // is uniform, not weighted.
        if (p.isEmpty()) return null;
        return p.get(RNG.nextInt(p.size()));
    }

    /** 按随机档位抽一条海克斯；该档为空时依次回退其他档位。 */
    public static String randomAny(String excludeId) {
        // Tier numbers map as in randomTier: 2 is prismatic, 1 is gold, anything else is silver.
        HextechRarity r = switch (randomTier()) { case 1 -> HextechRarity.GOLD; case 2 -> HextechRarity.PRISMATIC; default -> HextechRarity.SILVER; };
        String pick = randomOf(r, excludeId);
        if (pick != null) return pick;
        // The fallback tries silver, gold, then prismatic, skipping the tier already tried; an
        // empty gold roll falls to silver, then prismatic. Null only when no pool has a pick
        // besides excludeId.
        for (HextechRarity other : new HextechRarity[]{ HextechRarity.SILVER, HextechRarity.GOLD, HextechRarity.PRISMATIC })
            if (other != r) { String alt = randomOf(other, excludeId); if (alt != null) return alt; }
        return null;
    }

    // ===========================================================
    //  Registration helper
    // ===========================================================
    private static void register(String id, HextechRarity rarity, int weight,
                                 List<HextechDefinition.ModSpec> mods, String specialEffect) {
        // A repeated id replaces the earlier definition. No cache is cleared here, and
        // registration runs in the static block, before any pool can be cached.
        DEFINITIONS.put(id, new HextechDefinition(id, rarity, weight, mods, specialEffect));
    }
}
