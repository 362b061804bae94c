package com.cyvalix.event;
import com.cyvalix.capability.ModCapabilities;
import com.cyvalix.capability.PlayerData;
import com.cyvalix.config.HexConfig;
import com.mojang.logging.LogUtils;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import org.slf4j.Logger;

public class HextechEvents {
    private static final Logger LOGGER = LogUtils.getLogger();

    // ================= 随机奖励 / 礼物 =================
    /** Built-in low-value filter list (only applied to minecraft namespace items). */
    private static final java.util.Set<String> LOW_VALUE_IDS = new java.util.HashSet<>();
    static {
        // Entries are item paths without a namespace.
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
                "sea_grass","kelp","bamboo","bamboo_block","sugar_cane"));
        // Wood variants (planks/log/leaves/sapling)
        for (String w : new String[]{"oak","spruce","birch","jungle","acacia","dark_oak","mangrove","cherry","crimson","warped"}) {
            // A generated name does not need to match a real item, because the set is only used
            // for membership checks.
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
            LOW_VALUE_IDS.add(c + "_glass_pane");
            LOW_VALUE_IDS.add(c + "_stained_glass");
        }
    }

    /**
     * Stays null until the first call to randomGiftPool.
     */
    private static java.util.List<net.minecraft.world.item.Item> GIFT_POOL = null;
    private static boolean GIFT_POOL_LOW_FILTER;

    /** Build (and cache) the candidate pool from the item registry (all namespaces, excluding technical blocks/Air). */
    private static java.util.List<net.minecraft.world.item.Item> randomGiftPool() {
        boolean lowFilter = HexConfig.RANDOM_GIFT_FILTER_LOW.get();
        // The pool is built once and then reused. It is rebuilt only when the low-value filter
        // setting changes, so registry changes after the first build are never picked up.
        if (GIFT_POOL == null || GIFT_POOL_LOW_FILTER != lowFilter) {
            java.util.List<net.minecraft.world.item.Item> pool = new java.util.ArrayList<>();
            for (net.minecraft.world.item.Item it : net.minecraftforge.registries.ForgeRegistries.ITEMS.getValues()) {
                if (it == null || it == net.minecraft.world.item.Items.f_41852_) continue;
                net.minecraft.resources.ResourceLocation key = net.minecraftforge.registries.ForgeRegistries.ITEMS.getKey(it);
                if (key == null) continue;
                String p = key.m_135815_();
                // Exclude technical/special blocks
                if (p.contains("barrier") || p.contains("command_block") || p.contains("structure_block")
                        || p.contains("structure_void") || p.contains("jigsaw") || p.contains("debug_stick")
                        || p.contains("knowledge_book") || p.contains("spawner") || p.contains("air") || p.contains("empty")) continue;
                // Also excluded by the hover name (safety net against disguised "Air" item ids)
                try {
                    // If building a stack or its name throws, the item is kept; only a name equal
                    // to air excludes it.
                    String hover = new net.minecraft.world.item.ItemStack(it).m_41786_().getString();
                    if (hover != null && (hover.equalsIgnoreCase("air") || hover.equals("空气"))) continue;
                } catch (Exception ignored) {}
                // The low-value list holds bare paths and is checked only for the minecraft
                // namespace, so a modded item with the same path stays in the pool.
                if (lowFilter && "minecraft".equals(key.m_135827_()) && LOW_VALUE_IDS.contains(p)) continue;
                pool.add(it);
            }
            GIFT_POOL = pool;
            GIFT_POOL_LOW_FILTER = lowFilter;
        }
        return GIFT_POOL;
    }

    /** Weighted extraction: roll a minecraft/other bucket by chance, then uniformly pick an item within the bucket; fall back to the entire pool if empty. */
    private static net.minecraft.world.item.Item pickGiftItem(net.minecraft.util.RandomSource random) {
        java.util.List<net.minecraft.world.item.Item> pool = randomGiftPool();
        if (pool.isEmpty()) return null;
        // The buckets are split again on every call, which costs time in proportion to the pool
        // size.
        java.util.List<net.minecraft.world.item.Item> vanilla = new java.util.ArrayList<>();
        java.util.List<net.minecraft.world.item.Item> other = new java.util.ArrayList<>();
        for (net.minecraft.world.item.Item it : pool) {
            net.minecraft.resources.ResourceLocation k = net.minecraftforge.registries.ForgeRegistries.ITEMS.getKey(it);
            if (k != null && "minecraft".equals(k.m_135827_())) vanilla.add(it); else other.add(it);
        }
        java.util.List<net.minecraft.world.item.Item> target =
                random.m_188501_() < ((Double) HexConfig.RANDOM_GIFT_VANILLA_CHANCE.get()).floatValue() ? vanilla : other;
        // If the chosen bucket is empty, the whole pool is used so one empty bucket never blocks a
        // gift.
        if (target.isEmpty()) target = pool;
        // At most 8 draws. If all 8 are air-like, null is returned and the caller drops nothing.
        for (int tries = 0; tries < 8; tries++) {
            net.minecraft.world.item.Item cand = target.get(random.m_188503_(target.size()));
            if (cand != null && !isAirLike(cand)) return cand;
        }
        return null;
    }

    /** Whether an item is "Air-like" (Air / empty slot / has empty in id / hover name contains air) — never drop one into the player's inventory. */
    private static boolean isAirLike(net.minecraft.world.item.Item it) {
        if (it == null || it == net.minecraft.world.item.Items.f_41852_) return true;
        try {
            net.minecraft.resources.ResourceLocation k = net.minecraftforge.registries.ForgeRegistries.ITEMS.getKey(it);
            if (k != null) {
                String p = k.m_135815_();
                if (p.contains("air") || p.contains("empty")) return true;
            }
            String hn = new net.minecraft.world.item.ItemStack(it).m_41786_().getString();
            if (hn != null && hn.toLowerCase(java.util.Locale.ROOT).contains("air")) return true;
        } catch (Exception ignored) {}
        return false;
    }

    /**
     * Quest-reward/random gift: with probability rate drop 1~(1+round(rate)) items near the player.
     * Items are drawn from the merged pool of all namespaces, with the vanilla share set by config; silently returns if rate is 0.
     */
    public static void giftToRandom(ServerPlayer sp, double rate) {
        // Returns before drawing any random number, so a rate of zero never touches the player's
        // RNG.
        if (rate <= 0) return;
        if (sp == null) return;
        // rate is the drop chance, capped at 100%
        if (sp.m_217043_().m_188501_() >= (float) Math.min(1.0, rate)) return;
        net.minecraft.world.item.Item item = pickGiftItem(sp.m_217043_());
        // Checked again here because the item has already been drawn and must never be dropped if
        // it is air-like.
        if (item == null || isAirLike(item)) return;  // Air / empty slots never drop
        // Count example: rate 0.4 rounds to 0, giving a bound of 1, so n is always 1. Rate 2.6
        // rounds to 3, giving a bound of 4, so n is 1 to 4.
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
    private static final Item[] RARE_ORES = {Items.f_42616_, Items.f_42415_, Items.f_42417_, Items.f_42416_, Items.f_42534_,
            Items.f_42451_, Items.f_42413_};
    private static boolean VEIN_BUSY = false;
    private static final Map<Long, MiningCtx> MINING_CTX = new ConcurrentHashMap<>();

    /** Resolves the killing player; for TACZ bullets falls back to the projectile's owner. */
    private static net.minecraft.server.level.ServerPlayer resolveKiller(net.minecraft.world.damagesource.DamageSource source) {
        // A player who dealt the damage directly is credited first.
        if (source.m_7639_() instanceof net.minecraft.server.level.ServerPlayer sp) return sp;
        try {
            net.minecraft.world.entity.Entity direct = source.m_7640_();
            if (direct == null) return null;
            // Only traverse the owner for TACZ bullets; other projectiles are not credited to a player.
            if (!direct.getClass().getName().contains("tacz")) return null;
            // The getters are tried in this order and the first one that returns a ServerPlayer
            // wins. A missing getter or a failed call just moves on to the next.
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

    /**
     * This uses the same class-name test as resolveKiller.
     */
    private static boolean isTaczSource(net.minecraft.world.damagesource.DamageSource source) {
        net.minecraft.world.entity.Entity direct = source.m_7640_();
        return direct != null && direct.getClass().getName().contains("tacz");
    }

    /**
     * Returns false for a null entity or level, and does not throw.
     */
    private static boolean inEnd(net.minecraft.world.entity.Entity e) { return e != null && e.m_9236_() != null && e.m_9236_().m_46472_().equals(net.minecraft.world.level.Level.f_46430_); }
    private static boolean inNether(net.minecraft.world.entity.Entity e) { return e != null && e.m_9236_() != null && e.m_9236_().m_46472_().equals(net.minecraft.world.level.Level.f_46429_); }

    // ================= 敌方六角 =================
    @SubscribeEvent
    public static void onMobFinalizeSpawn(net.minecraftforge.event.entity.living.MobSpawnEvent.FinalizeSpawn event) {
        net.minecraft.world.entity.LivingEntity mob = event.getEntity();
        if (!com.cyvalix.event.WorldHexEvents.isHostile(mob)) return;
        if (mob.m_9236_().f_46443_) return;
        PlayerData best = null; net.minecraft.server.level.ServerPlayer notify = null; int bestLen = 0;
        // Searches 24 blocks around the mob's bounding box. The player with the most hex and forge
        // entries wins; the test is strict, so ties keep the first player found.
        for (net.minecraft.server.level.ServerPlayer p : mob.m_9236_().m_45976_(net.minecraft.server.level.ServerPlayer.class, mob.m_20191_().m_82400_(24))) {
            PlayerData d = ModCapabilities.get(p); if (d == null) continue;
            int len = d.getEnemyHexes().size() + d.getEnemyForges().size();
            if (len > bestLen) { bestLen = len; best = d; notify = p; }
        }
        // No player with enemy hexes within 24 blocks: fall back to all online players
        if (best == null && mob.m_20194_() != null) {
            for (net.minecraft.server.level.ServerPlayer p : mob.m_20194_().m_6846_().m_11314_()) {
                PlayerData d = ModCapabilities.get(p); if (d == null) continue;
                int len = d.getEnemyHexes().size() + d.getEnemyForges().size();
                if (len > bestLen) { bestLen = len; best = d; notify = p; }
            }
        }
        // When no player has any entries, the mob spawns unchanged.
        if (best == null || bestLen == 0) return;
        // Repeated entries raise the level
        java.util.Map<String, Integer> seen = new java.util.HashMap<>();
        // The count starts at 0, so the first copy of an id gets lv 0 and the second gets lv 1.
        // Forge stats use the "F:" prefix so they never share a count with a hex id of the same
        // name.
        for (String id : best.getEnemyHexes()) { int lv = seen.merge(id, 1, Integer::sum) - 1; applyEnemyHex(mob, id, lv); }
        // Enemy forge: attribute modifiers with deterministic UUIDs per mob/stat/level
        for (String stat : best.getEnemyForges()) { int lv = seen.merge("F:" + stat, 1, Integer::sum) - 1; applyEnemyForge(mob, stat, lv); }
        // This runs after every modifier so that health is filled to the raised maximum.
        mob.m_21153_(mob.m_21233_());
        // Only mobs whose maximum reaches 40 trigger a tip, and only the chosen player receives
        // it.
        if (mob.m_21233_() >= 40 && notify != null) {
            com.cyvalix.network.Packets.S2CTipMessage.sendTo(notify, net.minecraft.network.chat.Component.m_237110_(
                    "message.cyvalix.enemy_hex", mob.m_5446_(), bestLen), 0);
        }
    }

    static void applyEnemyHex(net.minecraft.world.entity.LivingEntity mob, String id, int lv) {
        // This flag is stored in persistent data and is read back by hasEnemyHex.
        mob.getPersistentData().m_128379_("hex_" + id, true);   // Mark only; no engine-level immunity
        // Effect amplifiers grow with the level, capped
        int amp = Math.min(2, 1 + lv);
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
            // This UUID has no level in it, so repeated "unyielding" entries replace one fixed
            // +1.0 modifier instead of stacking.
            case "unyielding" -> { mobEffect(mob, net.minecraft.world.effect.MobEffects.f_19607_, 0); java.util.UUID kb = java.util.UUID.nameUUIDFromBytes(("cyvalix:enemy_hex:unyielding:" + mob.m_20148_()).getBytes(java.nio.charset.StandardCharsets.UTF_8)); addEnemyMod(mob, net.minecraft.world.entity.ai.attributes.Attributes.f_22278_, kb, 1.0, net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.ADDITION); }
            default -> {}
        }
    }

    private static void mobEffect(net.minecraft.world.entity.LivingEntity mob, net.minecraft.world.effect.MobEffect eff, int amp) {
        // A duration of Integer.MAX_VALUE keeps the effect for the mob's whole life.
        mob.m_7292_(new net.minecraft.world.effect.MobEffectInstance(eff, Integer.MAX_VALUE, amp, false, false));
    }

    static void applyEnemyForge(net.minecraft.world.entity.LivingEntity mob, String stat, int lv) {
        // The level is part of the UUID, so each repeated forge entry adds its own stacking
        // modifier. The same mob, stat and level always give the same UUID, so re-applying
        // replaces instead of doubling.
        java.util.UUID uid = java.util.UUID.nameUUIDFromBytes(("cyvalix:enemy_forge:" + mob.m_20148_() + ":" + stat + ":" + lv).getBytes(java.nio.charset.StandardCharsets.UTF_8));
        switch (stat) {
            // MULTIPLY_BASE 0.45 on a base of 20 adds 9 max health for each entry.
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
        // Mobs without this attribute are skipped silently.
        if (inst == null) return;
        // Any earlier modifier with this UUID is removed first, so running again on the same mob
        // replaces it instead of failing on a duplicate UUID.
        if (inst.m_22111_(uid) != null) inst.m_22120_(uid);
        inst.m_22125_(new net.minecraft.world.entity.ai.attributes.AttributeModifier(uid, "cyvalix_enemy_forge", amount, op));
    }

    private static boolean hasEnemyHex(net.minecraft.world.entity.LivingEntity mob, String id) {
        return mob.getPersistentData().m_128471_("hex_" + id);
    }


    private static final Set<String> TICK_EFFECT_KEYS = Set.of("tacz_bipod", "tacz_strafe", "tacz_reload_haste", "tacz_swap_strike",
            "tacz_barrage", "tacz_tracking", "tacz_crit_chain", "regen", "stand_power", "ascend");

    private static final String[] AMMO_KEYS = {"GunCurrentAmmoCount","AmmoCount","ammoCount","Ammo","ammo","MagAmmoCount","MagazineAmmoCount","CurrentAmmo","BulletCount","AmmoAmount","ammo_amount"};

}
