/*
 * Adjusts combat and loot when a server player fights listed mobs from the cataclysm, goety,
 * mowziesmobs and artifacts namespaces, and adds effects tied to carried artifacts or relics
 * items, a held slashblade item, and finished food use. Every bonus comes from a per-player effect
 * value read through eff, which reads 0 when the player has no capability data. groupOf sorts an
 * entity into a group string that onDamage, onHurt and onKill switch on. onKill also starts a
 * short window in BLADE_BURST that the next qualifying hit in onDamage uses up. The handlers only
 * run after init has registered the class on the Forge event bus.
 */
package com.cyvalix.link;

import com.cyvalix.capability.ModCapabilities;
import com.cyvalix.capability.PlayerData;
import com.cyvalix.event.HextechEvents;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * 联动：对末地灾变/巫术/Mowzie 生物的伤害加成、减伤与额外掉落，
 * 以及神器、遗物、拔刀剑、农夫乐事相关效果。
 */
public final class MoreLink {
    private MoreLink() {}

    /**
     * Guards init so repeated calls do not subscribe the handlers a second time.
     */
    private static boolean registered = false;

    public static void init() {
        if (registered) return;
        registered = true;
        MinecraftForge.EVENT_BUS.register(MoreLink.class);
        com.mojang.logging.LogUtils.getLogger().info("Cyvalix: 第二批联动已挂载（末地灾变/巫术/Mowzie/神器/遗物/拔刀剑/农夫乐事/FTB Quests）");
    }

    /**
     * Returns 0 when the player has no PlayerData, so every bonus and chance built from it falls
     * back to "no effect".
     */
    private static double eff(Player p, String key) {
        PlayerData data = ModCapabilities.get(p);
        return data == null ? 0.0 : HextechEvents.effect(data, key);
    }

    // ======== 实体分组（无编译期依赖）========

    private static final java.util.Set<String> CATACLYSM = java.util.Set.of(
            "ignis", "ancient_remnant", "ancient_ancient_remnant", "the_leviathan", "the_baby_leviathan",
            "aptrgangr", "coralssus", "ignited_berserker", "ignited_revenant",
            "deepling", "deepling_brute", "deepling_angler", "deepling_priest", "deepling_warlock",
            "draugr", "elite_draugr", "royal_draugr", "drowned_host",
            "cindaria", "clawdian", "koboleton", "kobolediator",
            "coral_golem",
            "ender_golem", "ender_guardian", "endermaptera", "maledictus",
            "amethyst_crab", "lionfish", "hippocamtus", "modern_remnant",
            "nameless_sorcerer", "scylla", "the_harbinger", "the_prowler", "the_watcher",
            "storm_serpent", "symbiocto", "onyx", "wadjet", "urchinkin");

    /**
     * groupOf checks path names only together with their namespace, so a path listed here counts
     * only under the goety namespace.
     */
    private static final java.util.Set<String> GOETY = java.util.Set.of(
            "apostle", "black_beast", "black_wolf", "hostile_black_wolf",
            "bone_lord",
            "necromancer", "cairn_necromancer", "mossy_necromancer", "brood_mother",
            "warlock", "heretic", "maverick", "crone", "frayed", "rattled",
            "reaper", "wraith", "border_wraith", "muck_wraith", "crypt_slime",
            "web_spider", "icy_spider", "bone_spider",
            "watchling", "blastling", "snareling", "endersent", "ender_keeper",
            "carrion_fly", "carrion_maggot", "conquillager", "berserk_fungus", "blast_fungus",
            "bound_evoker", "bound_geomancer", "bound_iceologer", "bound_cryologer",
            "bound_storm_caster", "bound_wind_caller", "crusher", "damned", "doppelganger",
            "zombie_servant", "zombie_villager_servant", "husk_servant", "drowned_servant",
            "frozen_zombie_servant", "jungle_zombie_servant", "blackguard_servant",
            "skeleton_servant", "stray_servant", "wither_skeleton_servant",
            "mossy_skeleton_servant", "sunken_skeleton_servant",
            "reaper_servant", "wraith_servant", "border_wraith_servant", "muck_wraith_servant",
            "necromancer_servant", "cairn_necromancer_servant", "mossy_necromancer_servant",
            "drowned_necromancer_servant", "wither_necromancer_servant", "vanguard_servant",
            "blaze_servant", "cave_spider_servant", "bone_spider_servant", "blastling_servant",
            "crypt_slime_servant", "bear_servant", "phantom_servant", "haunted_armor",
            "geomancer_servant", "iceologer_servant", "wind_caller_servant", "storm_caster_servant");

    /**
     * Paths match only under the mowziesmobs namespace, in the same way as the other group sets.
     */
    private static final java.util.Set<String> MOWZIE = java.util.Set.of(
            "ferrous_wroughtnaut", "frostmaw", "grottol", "foliaath", "baby_foliaath",
            "naga", "umvuthana", "umvuthi", "sculptor", "lantern", "umvuthana_raptor");

    /**
     * Serves two purposes: it is the filter for which artifacts items count as carried, and it is
     * the pool rollArtifact picks from.
     */
    private static final java.util.Set<String> ARTIFACT_ITEMS = java.util.Set.of(
            "anglers_hat", "antidote_vessel", "aqua_dashers", "bunny_hoppers",
            "charm_of_sinking", "chorus_totem", "cloud_in_a_bottle", "cowboy_hat",
            "cross_necklace", "crystal_heart", "digging_claws", "eternal_steak",
            "everlasting_beef", "feral_claws", "fire_gauntlet", "flame_pendant",
            "flippers", "golden_hook", "helium_flamingo", "kitty_slippers",
            "lucky_scarf", "night_vision_goggles", "novelty_drinking_hat",
            "obsidian_skull", "onion_ring", "panic_necklace", "pickaxe_heater",
            "plastic_drinking_hat", "pocket_piston", "power_glove", "rooted_boots",
            "running_shoes", "scarf_of_invisibility", "shock_pendant", "snorkel",
            "snowshoes", "steadfast_spikes", "superstitious_hat", "thorn_pendant",
            "umbrella", "universal_attractor", "vampiric_glove", "villager_hat",
            "whoopee_cushion");

    /**
     * A List rather than a Set so that rollRelic can pick an entry by a random index.
     */
    private static final java.util.List<String> RELIC_DROPS = java.util.List.of(
            "relic_experience_bottle", "shadow_glaive", "magic_mirror", "rage_glove",
            "holy_locket", "infinity_ham", "chorus_inhibitor", "enders_hand");

    /**
     * Maps a namespace to rows of {item path, count flag}. rollDrop builds each item id from the
     * key plus row[0], so each key must also be the item namespace. Only the flag "2" enables a
     * chance of a double drop.
     */
    private static final java.util.Map<String, java.util.List<String[]>> DROPS = new java.util.LinkedHashMap<>();
    static {
        DROPS.put("cataclysm", java.util.List.of(new String[]{"witherite_ingot","2"}, new String[]{"ancient_metal_ingot","2"}));
        DROPS.put("goety", java.util.List.<String[]>of(new String[]{"animation_core","3"}));
        DROPS.put("mowziesmobs", java.util.List.<String[]>of(new String[]{"naga_fang","3"}));
        DROPS.put("slashblade", java.util.List.<String[]>of(new String[]{"proudsoul","3"}));
        DROPS.put("farmersdelight", java.util.List.of(new String[]{"bacon","2"}, new String[]{"cabbage","1"}));
    }

    /**
     * Returns "" for an unregistered type or an unlisted path, and callers treat "" as "no group".
     * For example, goety:apostle gives "goety", while cataclysm:apostle gives "". In the artifacts
     * namespace only the mimic path forms a group.
     */
    private static String groupOf(LivingEntity target) {
        ResourceLocation key = ForgeRegistries.ENTITY_TYPES.getKey(target.m_6095_());
        if (key == null) return "";
        String ns = key.m_135827_(); String path = key.m_135815_();
        if ("cataclysm".equals(ns) && CATACLYSM.contains(path)) return "cataclysm";
        if ("goety".equals(ns) && GOETY.contains(path)) return "goety";
        if ("mowziesmobs".equals(ns) && MOWZIE.contains(path)) return "mowziesmobs";
        if ("artifacts".equals(ns) && "mimic".equals(path)) return "artifacts";
        return "";
    }

    /**
     * Looks first through equipped curios slots via reflection, so the code has no compile-time
     * dependency on that API. Any failure along that chain is swallowed. A null paths set accepts
     * any item in the namespace.
     */
    private static boolean carrying(Player p, String ns, java.util.Set<String> paths) {
        try {
            Class<?> curiosApi = Class.forName("top.theillusivec4.curios.api.CuriosApi");
            java.lang.reflect.Method getCurios = curiosApi.getMethod("getCuriosInventory", LivingEntity.class);
            Object lazy = getCurios.invoke(null, p);
            if (lazy != null) {
                java.lang.reflect.Method resolve = lazy.getClass().getMethod("resolve");
                Object opt = resolve.invoke(lazy);
                if (opt != null && (Boolean) opt.getClass().getMethod("isPresent").invoke(opt)) {
                    Object handler = opt.getClass().getMethod("get").invoke(opt);
                    Object equipped = handler.getClass().getMethod("getEquippedCurios").invoke(handler);
                    // Scans the curios slots only when the equipped handler is an
                    // IItemHandlerModifiable; any other handler type is ignored.
                    if (equipped instanceof net.minecraftforge.items.IItemHandlerModifiable mod) {
                        for (int s = 0; s < mod.getSlots(); s++) if (match(mod.getStackInSlot(s), ns, paths)) return true;
                    }
                }
            }
        } catch (Throwable ignored) {}
        // This inventory scan also runs when the curios lookup succeeded but found no match, so an
        // item in either place counts.
        Inventory inv = p.m_150109_();
        for (int i = 0; i < inv.m_6643_(); i++) if (match(inv.m_8020_(i), ns, paths)) return true;
        return false;
    }

    /**
     * Treats a null or empty paths set as a wildcard over the whole namespace, which is how relics
     * matching works.
     */
    private static boolean match(ItemStack st, String ns, java.util.Set<String> paths) {
        if (st == null || st.m_41619_()) return false;
        ResourceLocation key = ForgeRegistries.ITEMS.getKey(st.m_41720_());
        return key != null && ns.equals(key.m_135827_()) && (paths == null || paths.isEmpty() || paths.contains(key.m_135815_()));
    }

    /**
     * Rolls each table row on its own with the chance capped at 1, so several items can drop from
     * one kill. With chance 0.3, witherite_ingot and ancient_metal_ingot each drop 30% of the
     * time.
     */
    private static void rollDrop(ServerPlayer sp, LivingEntity dead, String modid, double chance) {
        if (chance <= 0) return;
        java.util.List<String[]> table = DROPS.get(modid);
        if (table == null) return;
        // The cast relies on a ServerPlayer always being in a ServerLevel.
        ServerLevel level = (ServerLevel) sp.m_9236_();
        BlockPos pos = dead.m_20183_();
        for (String[] row : table) {
            if (sp.m_217043_().m_188501_() < (float) Math.min(1.0, chance)) {
                ResourceLocation id = new ResourceLocation(modid, row[0]);
                Item item = ForgeRegistries.ITEMS.getValue(id);
                // Skips a row whose id resolves to null or to the registry default, so a table for
                // an item that is not present drops nothing.
                if (item == null || item == Items.f_41852_) continue;
                // Only rows flagged "2" can double: a 35% roll after the drop succeeds gives 2
                // items, otherwise 1.
                int n = row[1].equals("2") && sp.m_217043_().m_188501_() < 0.35f ? 2 : 1;
                Block.m_49840_(level, pos, new ItemStack(item, n));
            }
        }
    }

    // ======== 伤害加成/减免 ========

    @net.minecraftforge.eventbus.api.SubscribeEvent
    public static void onDamage(LivingDamageEvent event) {
        // Applies only when the attacker behind the damage source is a server player; damage from
        // other sources passes through unchanged.
        if (!(event.getSource().m_7639_() instanceof ServerPlayer sp)) return;
        LivingEntity t = event.getEntity();
        if (t.m_213877_()) return;
        PlayerData data = ModCapabilities.get(sp);
        if (data == null) return;

        double mul = 0;
        String group = groupOf(t);
        switch (group) {
            case "cataclysm" -> mul += eff(sp, "cataclysm_damage");
            case "goety" -> mul += eff(sp, "goety_damage");
            case "mowziesmobs" -> mul += eff(sp, "mowzie_damage");
            case "artifacts" -> mul += eff(sp, "artifact_drop") * 0.0;
        }

        if (carrying(sp, "artifacts", ARTIFACT_ITEMS)) {
            double rage = eff(sp, "artifact_rage");
            // The rage bonus counts only while m_21223_ is below half of m_21233_.
            if (rage > 0 && sp.m_21223_() < sp.m_21233_() * 0.5f) mul += rage;
            mul += eff(sp, "artifact_vamp") * 0.0;
        }
        if (carrying(sp, "relics", null)) mul += eff(sp, "relic_power");

        // Holding any item in the slashblade namespace in the main hand adds blade_damage.
        if (isBladeHeld(sp)) {
            mul += eff(sp, "blade_damage");
            Long until = BLADE_BURST.get(sp.m_20148_());
            // Uses a burst window started by a kill in onKill only if the current game time is
            // still before its deadline. The entry is then removed, so only one hit gets the
            // burst.
            if (until != null && sp.m_9236_().m_46467_() < until) {
                mul += eff(sp, "blade_burst");
                BLADE_BURST.remove(sp.m_20148_());
            }
        }

        // The multiplier is 1 plus mul, with mul capped at 5. Example: mul 0.3 + 0.2 turns 10
        // damage into 15, and mul 7 is capped so damage is at most 6x.
        if (mul > 0) event.setAmount(event.getAmount() * (float) (1.0 + Math.min(5.0, mul)));
    }

    private static boolean isBladeHeld(ServerPlayer sp) {
        ItemStack main = sp.m_21205_();
        if (main.m_41619_()) return false;
        ResourceLocation key = ForgeRegistries.ITEMS.getKey(main.m_41720_());
        return key != null && "slashblade".equals(key.m_135827_());
    }

    @net.minecraftforge.eventbus.api.SubscribeEvent
    public static void onHurt(LivingHurtEvent event) {
        // Mirrors onDamage for a player victim, with the reduction chosen by the attacker's group.
        // A relic carrier gets relic_ward against any source.
        if (!(event.getEntity() instanceof ServerPlayer vp)) return;
        String group = event.getSource().m_7639_() instanceof LivingEntity le ? groupOf(le) : "";
        double resist = 0;
        if ("cataclysm".equals(group)) resist += eff(vp, "cataclysm_resist");
        if ("mowziesmobs".equals(group)) resist += eff(vp, "mowzie_resist");
        if ("goety".equals(group)) resist += eff(vp, "goety_resist");
        if (carrying(vp, "relics", null)) resist += eff(vp, "relic_ward");
        // Resist is capped at 0.9, so at least 10% of the damage always lands. Example: resist 0.5
        // turns 10 into 5, and resist 1.2 turns 10 into 1.
        if (resist > 0) event.setAmount(event.getAmount() * (float) (1.0 - Math.min(0.9, resist)));
    }

    /**
     * Maps a player UUID to the game time at which their blade burst expires. onKill writes to it
     * and onDamage reads and removes from it.
     */
    private static final java.util.Map<java.util.UUID, Long> BLADE_BURST = new java.util.concurrent.ConcurrentHashMap<>();
    /**
     * Length of the burst window in game ticks.
     */
    private static final long BURST_TICKS = 100;

    @net.minecraftforge.eventbus.api.SubscribeEvent
    public static void onKill(LivingDeathEvent event) {
        if (!(event.getSource().m_7639_() instanceof ServerPlayer sp)) return;
        LivingEntity dead = event.getEntity();
        String group = groupOf(dead);
        // Kills outside any group return here, so the vamp, blade, relic and farmersdelight
        // effects below also fire only on grouped kills.
        if (group.isEmpty()) return;
        double heal = 0;

        switch (group) {
            case "cataclysm" -> rollDrop(sp, dead, "cataclysm", eff(sp, "cataclysm_drop"));
            case "goety" -> {
                double soul = eff(sp, "goety_soul");
                if (soul > 0) {
                    PlayerData data = ModCapabilities.get(sp);
                    // Coins are floor(20 × soul), and healing equals soul. With soul 0.25 that
                    // gives 5 coins and 0.25 healing.
                    if (data != null) data.addCoins((int) Math.floor(20 * soul));
                    if (sp.m_6084_()) sp.m_5634_(1.0f * (float) soul);
                }
                rollDrop(sp, dead, "goety", eff(sp, "goety_drop"));
            }
            case "mowziesmobs" -> rollDrop(sp, dead, "mowziesmobs", eff(sp, "mowzie_drop"));
            // The mimic group uses rollArtifact, which drops at the player's position rather than
            // at the dead mob's.
            case "artifacts" -> rollArtifact(sp, eff(sp, "artifact_drop"));
        }

        if (carrying(sp, "artifacts", ARTIFACT_ITEMS)) {
            double vamp = eff(sp, "artifact_vamp");
            if (vamp > 0 && sp.m_6084_()) sp.m_5634_(2.0f * (float) vamp);
        }

        if (isBladeHeld(sp)) {
            double bladeDrop = eff(sp, "blade_drop");
            if (bladeDrop > 0) rollDrop(sp, dead, "slashblade", bladeDrop);
            // Each qualifying kill sets the deadline to now + 100 ticks, replacing any earlier
            // window.
            if (eff(sp, "blade_burst") > 0) BLADE_BURST.put(sp.m_20148_(), sp.m_9236_().m_46467_() + BURST_TICKS);
        }

        if (carrying(sp, "relics", null)) rollRelic(sp, eff(sp, "relic_drop"));
        // Runs for every grouped kill with no carried or held item needed. It drops nothing unless
        // farmer_drop is above zero.
        rollDrop(sp, dead, "farmersdelight", eff(sp, "farmer_drop"));
    }

    /**
     * Makes a single roll against the chance capped at 1. On success it drops one item picked
     * uniformly from ARTIFACT_ITEMS at the player's position.
     */
    private static void rollArtifact(ServerPlayer sp, double chance) {
        if (chance <= 0) return;
        if (sp.m_217043_().m_188501_() >= (float) Math.min(1.0, chance)) return;
        java.util.List<String> pool = ARTIFACT_ITEMS.stream().toList();
        String pick = pool.get(sp.m_217043_().m_188503_(pool.size()));
        Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation("artifacts", pick));
        if (item == null || item == Items.f_41852_) return;
        net.minecraft.world.level.block.Block.m_49840_(sp.m_9236_(), sp.m_20183_(), new ItemStack(item));
    }

    /**
     * Works like rollArtifact but picks from RELIC_DROPS under the relics namespace. It is only
     * called while a relics item is carried.
     */
    private static void rollRelic(ServerPlayer sp, double chance) {
        if (chance <= 0) return;
        if (sp.m_217043_().m_188501_() >= (float) Math.min(1.0, chance)) return;
        String pick = RELIC_DROPS.get(sp.m_217043_().m_188503_(RELIC_DROPS.size()));
        Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation("relics", pick));
        if (item == null || item == Items.f_41852_) return;
        net.minecraft.world.level.block.Block.m_49840_(sp.m_9236_(), sp.m_20183_(), new ItemStack(item));
    }

    @net.minecraftforge.eventbus.api.SubscribeEvent
    public static void onEat(net.minecraftforge.event.entity.living.LivingEntityUseItemEvent.Finish event) {
        // Fires when a server player finishes using an item. Stacks that are empty or fail
        // m_41614_ are ignored.
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        ItemStack stack = event.getItem();
        if (stack.m_41619_() || !stack.m_41614_()) return;
        double chef = eff(sp, "farmer_chef");
        if (chef > 0 && sp.m_6084_()) {
            net.minecraft.world.food.FoodProperties food = stack.m_41720_().getFoodProperties(stack, sp);
            // Heals 2 × farmer_chef, for example 1 health at chef 0.5, and only when the item
            // reports food properties for this player.
            if (food != null) sp.m_5634_(2.0f * (float) chef);
        }
    }

}
