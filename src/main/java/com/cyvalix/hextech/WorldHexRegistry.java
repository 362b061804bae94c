/*
 * Holds the catalogue of world hexes, keyed by id in registration order; each hex has one of four
 * categories, a rarity name and an effect string. The static block fills the table when the class
 * loads, and put can add or replace entries afterwards. drawPool takes every id that is not
 * already active and shuffles the list, and rollOptions offers the first three of those.
 * activeInCategory lists the active hexes of one category, ordered silver first, then gold, then
 * everything else.
 */
package com.cyvalix.hextech;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class WorldHexRegistry {
    public static final String CAT_GENERAL = "general";
    public static final String CAT_FRIENDLY = "friendly";
    public static final String CAT_NEUTRAL = "neutral";
    public static final String CAT_HOSTILE = "hostile";
    /**
     * Gathers the four category names in one array; every entry registered below uses one of them.
     */
    public static final String[] CATEGORIES = {CAT_GENERAL, CAT_FRIENDLY, CAT_NEUTRAL, CAT_HOSTILE};

    /**
     * The LinkedHashMap keeps registration order, which all() exposes and drawPool walks before
     * shuffling; registering an id again replaces its value but keeps its original position.
     */
    private static final Map<String, WorldHexDefinition> DEFINITIONS = new LinkedHashMap<>();

    static {
        // Each effect string is a comma-separated list of name:value pairs passed unchanged to
        // WorldHexDefinition; values can be negative, and "player_dmg:-0.15,mob_coin_bonus:0.10"
        // holds two pairs.
        register("whx_xp_friend", CAT_GENERAL, "silver", "player_xp_flat:3");
        register("whx_coin_tax", CAT_GENERAL, "silver", "player_coin_flat:-3");
        register("whx_dmg_shortage", CAT_GENERAL, "gold", "player_dmg:-0.15,mob_coin_bonus:0.10");
        register("whx_eternal_flame", CAT_GENERAL, "gold", "player_taken:0.15,player_xp:0.10");
        register("whx_life_echo", CAT_GENERAL, "gold", "player_hp:8.0,tamed_regen:0.6");
        register("whx_ancient_weakness", CAT_GENERAL, "prismatic", "player_dmg:-0.30,player_hp_pct:-0.15,death_xp:0.50");
        register("whx_death_harvest", CAT_GENERAL, "prismatic", "player_dmg:-0.30,death_xp:2.00");
        register("whx_genesis_pact", CAT_GENERAL, "prismatic", "player_xp:0.75,draw_cost:-0.55");

        register("whx_pasture_harmony", CAT_FRIENDLY, "silver", "passive_speed:0.10");
        register("whx_herd_watchful", CAT_FRIENDLY, "silver", "passive_hp:6.0");
        register("whx_loyal_guard", CAT_FRIENDLY, "gold", "passive_atk:3.0,tamed_regen:0.5");
        register("whx_flock_shadow", CAT_FRIENDLY, "gold", "passive_hp:-10.0,passive_no_drop:0.30");
        register("whx_pacifist_oath", CAT_FRIENDLY, "gold", "passive_no_drop:1.00,passive_speed:0.05");
        register("whx_beast_king", CAT_FRIENDLY, "prismatic", "passive_hp_pct:0.30,passive_atk_pct:0.20,passive_berserk:0.35");
        register("whx_angel_grace", CAT_FRIENDLY, "prismatic", "tamed_regen:2.0,passive_speed:0.30");
        register("whx_wrath_of_fields", CAT_FRIENDLY, "prismatic", "passive_berserk:1.00,passive_speed:0.30");

        register("whx_wild_spirit", CAT_NEUTRAL, "silver", "neutral_atk:3.0");
        register("whx_vigilant_eye", CAT_NEUTRAL, "silver", "neutral_follow:0.40");
        register("whx_pack_rage", CAT_NEUTRAL, "gold", "neutral_atk:4.5,neutral_berserk:0.25");
        register("whx_hunter_eye", CAT_NEUTRAL, "gold", "player_dmg_vs_neutral:0.20,player_xp:0.10");
        register("whx_wild_instinct", CAT_NEUTRAL, "gold", "neutral_berserk:0.75,neutral_speed:0.10");
        register("whx_apex_presence", CAT_NEUTRAL, "prismatic", "neutral_hp_pct:0.35,neutral_atk_pct:0.25,neutral_berserk:0.30");
        register("whx_peace_vision", CAT_NEUTRAL, "prismatic", "player_dmg_vs_neutral:0.60,draw_cost:-0.55");
        register("whx_neutral_dominion", CAT_NEUTRAL, "prismatic", "neutral_hp_pct:0.30,neutral_atk_pct:0.25,player_dmg_vs_neutral:-0.45,neutral_berserk:0.20");

        register("whx_shadow_power", CAT_HOSTILE, "silver", "hostile_hp:6.0");
        register("whx_fang_claw", CAT_HOSTILE, "silver", "hostile_atk:3.0");
        register("whx_predator_swift", CAT_HOSTILE, "gold", "hostile_speed:0.20,hostile_lifesteal:0.10");
        register("whx_armor_shell", CAT_HOSTILE, "gold", "hostile_armor:9.0,hostile_debuff:0.25");
        register("whx_undead_march", CAT_HOSTILE, "gold", "hostile_resurrect:0.40,hostile_hp:4.0");
        register("whx_abyss_awaken", CAT_HOSTILE, "prismatic", "hostile_hp_pct:0.40,hostile_atk_pct:0.30,hostile_speed:0.40,hostile_debuff:0.30");
        register("whx_blood_feast", CAT_HOSTILE, "prismatic", "hostile_hp_pct:0.35,hostile_lifesteal:0.20,mob_coin_bonus:0.60");
        register("whx_demon_contract", CAT_HOSTILE, "prismatic", "hostile_lifesteal:0.40,hostile_debuff:0.40");

        // These later entries mix categories again, so table order follows the order of the
        // register calls, not category.
        register("whx_world_perm_grow_boost", CAT_GENERAL, "prismatic", "perm_stack_gain:0.50");
        register("whx_world_combat_decay_fast", CAT_GENERAL, "gold", "combat_stack_decay:0.50");
        register("whx_world_combat_decay_slow", CAT_GENERAL, "gold", "combat_stack_decay:-0.30");
        register("whx_world_timed_stack_short", CAT_GENERAL, "gold", "timed_stack_short:-0.50");
        register("whx_link_emc_tax", CAT_GENERAL, "gold", "mob_coin_bonus:0.25,player_dmg:-0.10");
        register("whx_link_farm_bounty", CAT_FRIENDLY, "gold", "passive_hp:8.0,tamed_regen:1.0");
        register("whx_link_soul_harvest", CAT_NEUTRAL, "gold", "neutral_atk:3.5,neutral_berserk:0.30");
        register("whx_link_cataclysm_omen", CAT_HOSTILE, "gold", "hostile_hp:8.0,hostile_debuff:0.25");
        register("whx_draw_tax", CAT_GENERAL, "prismatic", "player_draw_cost:0.50");
    }

    /**
     * A duplicate id overwrites the earlier definition.
     */
    private static void register(String id, String category, String rarity, String effect) {
        DEFINITIONS.put(id, new WorldHexDefinition(id, category, rarity, effect));
    }

    public static WorldHexDefinition get(String id) {
        return DEFINITIONS.get(id);
    }

    public static Collection<WorldHexDefinition> all() {
        // Returns the map's live values view, so definitions added later through put show up in
        // it.
        return DEFINITIONS.values();
    }

    public static boolean exists(String id) {
        return DEFINITIONS.containsKey(id);
    }

    /**
     * Adds or replaces a definition after the static table is built; drawPool, rollOptions, get
     * and exists all see it from then on.
     */
    public static void put(String id, WorldHexDefinition def) {
        DEFINITIONS.put(id, def);
    }

    /**
     * activeIds must not be null. Each contains call scans the list, so the cost grows with the
     * number of definitions times the number of active ids.
     */
    public static List<String> drawPool(List<String> activeIds) {
        List<String> pool = new ArrayList<>();
        for (WorldHexDefinition d : DEFINITIONS.values()) {
            if (activeIds.contains(d.id)) continue;
            pool.add(d.id);
        }
        // Collections.shuffle uses its own default source of randomness, so the order differs from
        // call to call.
        Collections.shuffle(pool);
        return pool;
    }

    public static List<String> rollOptions(List<String> activeIds) {
        List<String> pool = drawPool(activeIds);
        // Returns a subList view of the first three shuffled ids. If fewer than three hexes are
        // inactive it returns that many, and if all are active the list is empty.
        return pool.subList(0, Math.min(3, pool.size()));
    }

    public static List<WorldHexDefinition> activeInCategory(List<String> activeIds, String category) {
        List<WorldHexDefinition> out = new ArrayList<>();
        // Ids that are not in the table are skipped without error.
        for (String id : activeIds) {
            WorldHexDefinition d = DEFINITIONS.get(id);
            if (d != null && d.category.equals(category)) out.add(d);
        }
        // List.sort is stable, so hexes of equal rarity keep their order from activeIds.
        out.sort(java.util.Comparator.comparingInt(def -> rarityOrder(def.rarity)));
        return out;
    }

    /**
     * Any rarity other than "silver" or "gold" sorts last, including "prismatic" and unknown
     * strings.
     */
    private static int rarityOrder(String r) {
        return switch (r) {
            case "silver" -> 0;
            case "gold" -> 1;
            default -> 2;
        };
    }
}
