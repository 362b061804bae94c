/*
 * Defines the tiered hex sets as static data and works out which tier a player has reached in each
 * one. Every set lists member hex ids, ascending owned-count thresholds and, for each threshold,
 * an effect key and value in parallel arrays; owner marks the DLC source of the niyuan and aram
 * sets. allTiered returns the fixed definitions, while resolvedAll rebuilds every set against the
 * hexes HextechRegistry reports enabled, rescales its thresholds, drops sets left empty or whose
 * DLC source is off, tags each with a group number and caches the list until invalidateResolved
 * clears it. The tierOf and ownedCount overloads count a player's owned ids against either form.
 * One hex id can sit in several sets and then counts toward each of them; STACK_HEXES is not read
 * by any method here.
 */
package com.cyvalix.hextech;

import com.cyvalix.capability.PlayerData;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 羁绊注册表：各套羁绊的成员、阶段阈值与效果定义，
 * 以及按当前启用状态重算后的解析结果。
 *
 * <p>每套定义：nameKey + members[] + tierCounts[] + effects[] + values[] + prismaticMult
 */
public final class ComboRegistry {

	/**
	 * Private constructor, because the class holds only static data and static methods and is
	 * never instantiated.
	 */
	private ComboRegistry() {}

	// ==================== 数据模型 ====================

	/**
	 * @param owner         DLC Source ID（null=基础羁绊）
	 */
	public record TieredCombo(
			String nameKey,
			String[] members,
			int[] tierCounts,
			String[] effects,
			double[] values,
			double prismaticMult,
			String owner
	) {
		/** 基础羁绊构造（owner=null） */
		public TieredCombo(String nameKey, String[] members, int[] tierCounts,
						   String[] effects, double[] values, double prismaticMult) {
			// Delegating constructor used by every set without a DLC source, that is the base,
			// new, STACK_MASTER and STACK_SOURCE definitions; owner is null, so resolve skips the
			// source-enabled check for them. The arrays are kept by reference and the record
			// accessors return them as they are, so writing into members(), tierCounts(),
			// effects() or values() would change the shared static definition seen by every
			// caller. resolve reads effects and values at tierCounts indices, so both must be at
			// least as long as tierCounts.
			this(nameKey, members, tierCounts, effects, values, prismaticMult, null);
		}
	}
	// ==================== 基础羁绊 ====================

	public static final List<TieredCombo> BASE_COMBOS = List.of(
		// 1. melee_power
		new TieredCombo(
			"cyvalix.combo.c1",
			new String[]{
				"hex_berserker_soul", "hex_bloodlust_blade", "hex_bleed_avatar",
				"hex_bleed_flesh", "hex_executioner", "hex_executioner_eternal",
				"hex_fatal_wound", "hex_collector", "hex_lightning_blade",
				"hex_fire_blade", "hex_poison_blade", "hex_duelist"
			},
			new int[]{3, 6, 8, 10, 12},
			new String[]{"melee_power", "melee_power", "rampage", "melee_power", "vamp_rage"},
			new double[]{0.025, 0.05, 0.025, 0.125, 0.0375},
			1.0),

		// 2. tacz_power
		new TieredCombo(
			"cyvalix.combo.c2",
			new String[]{
				"hex_tacz_overlord", "hex_tacz_deadeye", "hex_tacz_crit_chain",
				"hex_tacz_multi_shot", "hex_tacz_double_shot", "hex_tacz_ammo",
				"hex_tacz_crit_master", "hex_tacz_barrage", "hex_tacz_fatal",
				"hex_tacz_burst_volley", "hex_tacz_airborne", "hex_marksman"
			},
			new int[]{3, 6, 8, 10, 12},
			new String[]{"tacz_power", "tacz_power", "twin_shot", "tacz_power", "tacz_crit"},
			new double[]{0.025, 0.05, 0.025, 0.125, 0.15},
			1.0),

		// 3. spell_power
		new TieredCombo(
			"cyvalix.combo.c3",
			new String[]{
				"hex_irons_archmage", "hex_irons_arcane_focus", "hex_irons_echo",
				"hex_irons_archon_judgment", "hex_irons_elemental_surge", "hex_irons_blood_siphon",
				"hex_irons_evocation", "hex_irons_eldritch", "hex_irons_ender",
				"hex_apocalypse", "hex_arcane_cloak"
			},
			new int[]{3, 6, 8, 10, 11},
			new String[]{"spell_power", "spell_power", "echo", "spell_power", "spell_mana_max"},
			new double[]{0.02, 0.04, 0.1, 0.1125, 0.05},
			1.0),

		// 4. iaf_dragon_damage
		new TieredCombo(
			"cyvalix.combo.c4",
			new String[]{
				"hex_iaf_dragon_lord", "hex_iaf_dragon_blood", "hex_iaf_dragon_fury",
				"hex_iaf_dragon_ancient", "hex_iaf_dragon_ascendant", "hex_iaf_dragon_heart",
				"hex_iaf_dragon_slayer", "hex_iaf_fire_dragon", "hex_iaf_ice_dragon",
				"hex_iaf_lightning_dragon", "hex_iaf_breath_master", "hex_iaf_hydra_blood"
			},
			new int[]{3, 6, 8, 10, 12},
			new String[]{"iaf_dragon_damage", "iaf_dragon_damage", "full_hp_crit", "iaf_dragon_damage", "crit_damage"},
			new double[]{0.0375, 0.075, 0.025, 0.1875, 0.05},
			1.0),

		// 5. ac_dark_damage
		new TieredCombo(
			"cyvalix.combo.c5",
			new String[]{
				"hex_ac_deep_guard", "hex_ac_abyssal_breath", "hex_ac_underworld_archon",
				"hex_ac_deep_diver", "hex_ac_deep_hunter", "hex_ac_dark_vision",
				"hex_abyss_warden", "hex_abyss_soul", "hex_abyss_pact",
				"hex_abyss_tide", "hex_abyss_void", "hex_abyss_guardian"
			},
			new int[]{3, 6, 8, 10, 12},
			new String[]{"ac_dark_damage", "ac_dark_damage", "ac_dark_damage", "last_stand", "ascend"},
			new double[]{0.0375, 0.075, 0.125, 0.05, 0.0625},
			1.0),

		// 6. coin_bonus
		new TieredCombo(
			"cyvalix.combo.c6",
			new String[]{
				"hex_midas_hand", "hex_trade_discount", "hex_golden_bet",
				"hex_goldmine", "hex_gold_rush", "hex_bounty_hunter",
				"hex_loot_coin", "hex_dragon_coin", "hex_frost_coin",
				"hex_nether_gold_greed", "hex_reaper", "hex_sell_bonus"
			},
			new int[]{3, 6, 8, 10, 12},
			new String[]{"coin_bonus", "coin_bonus", "bounty", "coin_bonus", "coin_bonus"},
			new double[]{0.15, 0.3, 3.0, 0.75, 1.0},
			1.0),

		// 7. overshield (survival axis)
		new TieredCombo(
			"cyvalix.combo.c7",
			new String[]{
				"hex_undying", "hex_eternal_shield", "hex_immortal_wall",
				"hex_death_defier", "hex_death_dance", "hex_paladin",
				"hex_rock_body", "hex_warden", "hex_colossus",
				"hex_giant_soul", "hex_dragonheart", "hex_thorn_king"
			},
			new int[]{3, 6, 8, 10, 12},
			new String[]{"overshield", "overshield", "shield_low", "last_stand", "ironbody"},
			new double[]{0.025, 0.05, 2.0, 0.05, 0.075},
			1.0),

		// 8. equip_power
		new TieredCombo(
			"cyvalix.combo.c8",
			new String[]{
				"hex_equip_weaver", "hex_forge_power", "hex_hex_power",
				"hex_equip_count", "hex_artifact_relic_boost", "hex_relic_overseer",
				"hex_relic_power", "hex_artifact_equip_resonance", "hex_relic_attunement",
				"hex_relic_synergy", "hex_equip_mastery", "hex_equip_resonance_core"
			},
			new int[]{3, 6, 8, 10, 12},
			new String[]{"equip_power", "equip_power", "coin_bonus", "equip_power", "relic_drop"},
			new double[]{0.02, 0.04, 0.15, 0.1125, 0.2},
			1.0),

		// 9. tf_snow_queen_damage
		new TieredCombo(
			"cyvalix.combo.c9",
			new String[]{
				"hex_tf_snow_queen_bane", "hex_tf_snow_queen_ward", "hex_tf_yeti_winter",
				"hex_tf_yeti_bane", "hex_ice_crown", "hex_frost_crit",
				"hex_frost_empire", "hex_frost_bite", "hex_frost_step",
				"hex_irons_frost_shard", "hex_mowzie_frost_domain", "hex_aram_ice_day"
			},
			new int[]{3, 6, 8, 10, 12},
			new String[]{"tf_snow_queen_damage", "tf_snow_queen_damage", "frost_bite", "mobi_power", "tf_snow_queen_damage"},
			new double[]{0.0375, 0.075, 0.025, 0.025, 0.1875},
			1.0),

		// 10. goety_soul
		new TieredCombo(
			"cyvalix.combo.c10",
			new String[]{
				"hex_goety_soul_eater", "hex_goety_soul_harvester", "hex_goety_necromancer_pact",
				"hex_goety_soul", "hex_goety_soul_tithe", "hex_goety_black_ritual",
				"hex_goety_lich_conclave", "hex_goety_soul_bulwark",
				"hex_goety_curse_dart", "hex_goety_undead_slayer",
				"hex_death_dance", "hex_soul_reaper"
			},
			new int[]{3, 6, 8, 10, 12},
			new String[]{"goety_soul", "goety_soul", "kill_heal", "goety_soul", "death_defy"},
			new double[]{0.0375, 0.075, 2.0, 0.1875, 0.05},
			1.0),

		// 11. am_mob_damage
		new TieredCombo(
			"cyvalix.combo.c11",
			new String[]{
				"hex_am_predator", "hex_am_predator_circle", "hex_am_apex_stalker",
				"hex_am_apex", "hex_am_totem", "hex_am_wild_lord",
				"hex_am_titan_damage", "hex_am_boss_damage", "hex_am_flying_hunter",
				"hex_am_venom_sting", "hex_am_mob_master", "hex_hunter_mark"
			},
			new int[]{3, 6, 8, 10, 12},
			new String[]{"am_mob_damage", "am_mob_damage", "execute", "am_mob_damage", "am_mob_damage"},
			new double[]{0.025, 0.05, 0.025, 0.125, 0.175},
			1.0),

		// 12. blade_damage
		new TieredCombo(
			"cyvalix.combo.c12",
			new String[]{
				"hex_blade_iai_flash", "hex_blade_moon_slash", "hex_blade_sakura_storm",
				"hex_blade_reaper_form", "hex_blade_soul_flurry", "hex_blade_thunder_clash",
				"hex_blade_phantom", "hex_blade_burst", "hex_blade_katana",
				"hex_blade_of_glory", "hex_blade_storm_burst", "hex_blade_bleed_fang"
			},
			new int[]{3, 6, 8, 10, 12},
			new String[]{"blade_damage", "blade_damage", "echo", "blade_damage", "blade_damage"},
			new double[]{0.0375, 0.075, 0.1, 0.1875, 0.25},
			1.0),

		// 13. relic_drop
		new TieredCombo(
			"cyvalix.combo.c13",
			new String[]{
				"hex_relic_treasure_hunter", "hex_relic_treasure_map", "hex_artifact_loot",
				"hex_relic_guardian", "hex_relic_overseer", "hex_relic_pathfinder",
				"hex_relic_power", "hex_relic_attunement", "hex_artifact_antique_power",
				"hex_artifact_blood_sigil", "hex_loot_king", "hex_chaos_king"
			},
			new int[]{3, 6, 8, 10, 12},
			new String[]{"relic_drop", "relic_drop", "coin_bonus", "relic_drop", "relic_drop"},
			new double[]{0.1, 0.2, 0.2, 0.35, 0.7},
			1.0),

		// 14. farmer_drop (farmer/food axis)
		new TieredCombo(
			"cyvalix.combo.c14",
			new String[]{
				"hex_farmer_grand_harvest", "hex_farmer_harvest_moon", "hex_farmer_feast",
				"hex_farmer_banquet", "hex_farmer_chef_mastery", "hex_farmer_cuisine_legend",
				"hex_farmer_garden_master", "hex_farmer_garden_bounty", "hex_farmer_harvest",
				"hex_farmer_lush_field", "hex_dragon_feast", "hex_gourmand"
			},
			new int[]{3, 6, 8, 10, 12},
			new String[]{"farmer_drop", "farmer_drop", "regen", "farmer_drop", "farmer_drop"},
			new double[]{0.2, 0.4, 2.0, 0.9, 1.2},
			1.0),

		// 15. spell_mana_max
		new TieredCombo(
			"cyvalix.combo.c15",
			new String[]{
				"hex_irons_mana_reservoir", "hex_irons_mana_spring", "hex_irons_mana_weaver",
				"hex_irons_mana_flow", "hex_irons_mana_reserve", "hex_irons_archmage",
				"hex_irons_arcane_focus", "hex_irons_coolmaster", "hex_irons_haste_casting",
				"hex_irons_spellvamp", "hex_arcane_cloak"
			},
			new int[]{3, 6, 8, 10, 11},
			new String[]{"spell_mana_max", "spell_mana_max", "echo", "spell_mana_max", "spell_mana_max"},
			new double[]{0.025, 0.05, 0.1, 0.125, 0.175},
			1.0),

		// 16. cataclysm_damage
		new TieredCombo(
			"cyvalix.combo.c16",
			new String[]{
				"hex_cataclysm_boss_mark", "hex_cataclysm_punisher", "hex_cataclysm_wither_soul",
				"hex_cataclysm_abyssal_gaze", "hex_cataclysm_hellbarrier",
				"hex_cataclysm_primordial_wrath", "hex_cataclysm_ancient_fury",
				"hex_cataclysm_bane", "hex_cataclysm_vanguard",
				"hex_cataclysm_void_guard", "hex_cataclysm_netherite_bulk", "hex_cataclysm_ruin_power"
			},
			new int[]{3, 6, 8, 10, 12},
			new String[]{"cataclysm_damage", "cataclysm_damage", "execute", "cataclysm_damage", "chain_lightning"},
			new double[]{0.0375, 0.075, 0.0375, 0.1875, 0.075},
			1.0),

		// 17. stack_cap（单阶，3 成员）
		new TieredCombo(
			"cyvalix.combo.c17",
			new String[]{
				"hex_stack_tank", "hex_swift_horn_quick", "hex_tick_damage_wax"
			},
			new int[]{3},
			new String[]{"stack_cap"},
			new double[]{0.3},
			1.0)
	);

	// ==================== 羁绊 ====================

	/**
	 * 羁绊，解析时归入 group=1。
	 */
	public static final List<TieredCombo> NEW_COMBOS = List.of(

		// ============ 1. twin_shot ============
		new TieredCombo(
			"cyvalix.combo.v2.combo1",
			new String[]{
				"hex_twin_shot", "hex_twin_fire", "hex_crit_cascade",
				"hex_swiftblade", "hex_swift_feet", "hex_frenzy",
				"hex_kill_speed_perm", "hex_hurt_speed_boost", "hex_swift_horn_quick",
				"hex_tacz_multi_shot"
			},
			new int[]{2, 4, 6, 8, 10},
			new String[]{"twin_shot", "twin_shot", "rampage", "twin_shot", "twin_shot"},
			new double[]{0.0125, 0.025, 0.025, 0.05, 0.0625},
			1.0
		),

		// ============ 2. crit_damage ============
		new TieredCombo(
			"cyvalix.combo.v2.combo2",
			new String[]{
				"hex_full_crit", "hex_mark_judge", "hex_warmaster",
				"hex_all_in", "hex_all_out", "hex_frost_crit",
				"hex_thunderlord", "hex_crit_leech", "hex_hunter_mark",
				"hex_storm_focus"
			},
			new int[]{2, 4, 6, 8, 10},
			new String[]{"crit_damage", "crit_damage", "full_hp_crit", "crit_damage", "crit_damage"},
			new double[]{0.025, 0.05, 0.025, 0.125, 0.175},
			1.0
		),

		// ============ 3. fire_chain ============
		new TieredCombo(
			"cyvalix.combo.v2.combo3",
			new String[]{
				"hex_fire_blade", "hex_fire_rage", "hex_fire_oath",
				"hex_fire_warden", "hex_firework_king", "hex_burning_rebound",
				"hex_nether_fire_lord", "hex_twin_fire", "hex_party_big",
				"hex_apocalypse"
			},
			new int[]{2, 4, 6, 8, 10},
			new String[]{"fire_chain", "fire_chain", "fire_chain", "fire_chain", "lifesteal"},
			new double[]{0.025, 0.05, 0.0875, 0.125, 0.0375},
			1.0
		),

		// ============ 4. overshield (Shield & defense) ============
		new TieredCombo(
			"cyvalix.combo.v2.combo4",
			new String[]{
				"hex_overshield", "hex_small_shield", "hex_bloodthirst",
				"hex_combat_shield_surge", "hex_tick_shield_gain", "hex_eternal_shield",
				"hex_arcane_cloak", "hex_arcane_vamp", "hex_shield_bash",
				"hex_immortal_wall"
			},
			new int[]{2, 4, 6, 8, 10},
			new String[]{"overshield", "overshield", "shield_low", "overshield", "overshield"},
			new double[]{0.025, 0.05, 2.0, 0.0875, 0.175},
			1.0
		),

		// ============ 5. kill_heal (Lifesteal) ============
		new TieredCombo(
			"cyvalix.combo.v2.combo5",
			new String[]{
				"hex_blood_artist", "hex_prism_vamp", "hex_undying",
				"hex_soul_siphon", "hex_soul_reaper", "hex_vampire",
				"hex_streak_king", "hex_war_cry", "hex_paladin",
				"hex_black_candle"
			},
			new int[]{2, 4, 6, 8, 10},
			new String[]{"kill_heal", "kill_heal", "lifesteal", "kill_heal", "regen"},
			new double[]{1.0, 2.0, 0.025, 5.0, 3.0},
			1.0
		),

		// ============ 6. goety_soul (Summon & defense) ============
		new TieredCombo(
			"cyvalix.combo.v2.combo6",
			new String[]{
				"hex_am_totem", "hex_am_totem_keeper", "hex_goety_warding_wisp",
				"hex_goety_soul_bulwark", "hex_relic_guardian", "hex_relic_overseer",
				"hex_summon_overlord", "hex_summon_army", "hex_summon_pact",
				"hex_summon_totem_master"
			},
			new int[]{2, 4, 6, 8, 10},
			new String[]{"goety_soul", "goety_soul", "shield_low", "goety_soul", "goety_soul"},
			new double[]{0.025, 0.05, 2.0, 0.125, 0.175},
			1.0
		),

		// ============ 7. mobi_power (Mobility) ============
		new TieredCombo(
			"cyvalix.combo.v2.combo7",
			new String[]{
				"hex_mobi_blade", "hex_arena_sprint", "hex_frost_step",
				"hex_swift_feet", "hex_surge_boots", "hex_jump_master",
				"hex_slow_pursue", "hex_night_hunter", "hex_end_void_walker",
				"hex_dragon_dance"
			},
			new int[]{2, 4, 6, 8, 10},
			new String[]{"mobi_power", "mobi_power", "rampage", "mobi_power", "mobi_power"},
			new double[]{0.025, 0.05, 0.025, 0.0875, 0.175},
			1.0
		),

		// ============ 8. spell_mana_max (Mana & spell) ============
		new TieredCombo(
			"cyvalix.combo.v2.combo8",
			new String[]{
				"hex_irons_mana_reservoir", "hex_irons_mana_spring", "hex_irons_mana_weaver",
				"hex_irons_mana_flow", "hex_irons_mana_reserve", "hex_irons_coolmaster",
				"hex_irons_thrifty", "hex_mana_overload", "hex_mana_tide",
				"hex_mana_echo"
			},
			new int[]{2, 4, 6, 8, 10},
			new String[]{"spell_mana_max", "spell_mana_max", "echo", "spell_mana_max", "spell_mana_max"},
			new double[]{0.025, 0.05, 0.1, 0.0875, 0.175},
			1.0
		),

		// ============ 9. coin_bonus (Coin & loot) ============
		new TieredCombo(
			"cyvalix.combo.v2.combo9",
			new String[]{
				"hex_goldmine", "hex_gold_rush", "hex_bounty_hunter",
				"hex_loot_coin", "hex_frost_coin", "hex_dragon_coin",
				"hex_nether_gold_greed", "hex_reaper", "hex_random_gift",
				"hex_luck_dice"
			},
			new int[]{2, 4, 6, 8, 10},
			new String[]{"coin_bonus", "coin_bonus", "bounty", "coin_bonus", "coin_bonus"},
			new double[]{0.1, 0.2, 3.0, 0.35, 0.7},
			1.0
		),

		// ============ 10. execute ============
		new TieredCombo(
			"cyvalix.combo.v2.combo10",
			new String[]{
				"hex_collector", "hex_executioner", "hex_executioner_eternal",
				"hex_execute_gold", "hex_execute_haste", "hex_execute_shadow",
				"hex_fatal_wound", "hex_mark_judge", "hex_tacz_fatal",
				"hex_irons_execute", "hex_execute_breach"
			},
			new int[]{2, 4, 6, 8, 10},
			new String[]{"execute", "execute", "rampage", "execute", "execute"},
			new double[]{0.0125, 0.025, 0.025, 0.05, 0.05},
			1.0
		),

		// ============ 11. last_stand ============
		new TieredCombo(
			"cyvalix.combo.v2.combo11",
			new String[]{
				"hex_laststand", "hex_rock_body", "hex_paladin",
				"hex_death_defier", "hex_death_dance", "hex_end_void_protect",
				"hex_end_void_walker", "hex_immortal_wall", "hex_black_candle",
				"hex_thorn_shell"
			},
			new int[]{2, 4, 6, 8, 10},
			new String[]{"last_stand", "last_stand", "death_defy", "last_stand", "last_stand"},
			new double[]{0.025, 0.05, 0.05, 0.125, 0.175},
			1.0
		)
	);

	/**
	 * Ten-member stacking set whose five tiers all grant stack_growth, rising by 0.05 per tier
	 * from 0.05 to 0.25. It is the only definition that allTiered appends on its own, it is
	 * resolved under group 2, and stackMasterTier counts against it directly. Six of its members
	 * also belong to STACK_SOURCE, so owning one of those six advances both sets.
	 */
	public static final TieredCombo STACK_MASTER = new TieredCombo(
		"cyvalix.combo.v2.stackmaster",
		new String[]{
			"hex_heart_steel", "hex_stack_tank", "hex_stack_drake",
			"hex_combat_perm_mix", "hex_perm_damage_apex", "hex_timed_multi_aspect",
			"hex_growth_spear", "hex_tick_damage_wax", "hex_mixed_damage_armor",
			"hex_kill_speed_perm"
		},
		new int[]{2, 4, 6, 8, 10},
		new String[]{"stack_growth", "stack_growth", "stack_growth", "stack_growth", "stack_growth"},
		new double[]{0.05, 0.10, 0.15, 0.20, 0.25},
		1.0
	);

	/**
	 * Ten-member set whose tiers carry stack_cap_tier with values 400, 600, 800, 1000 and 0.0 at
	 * the fifth tier. allTiered leaves it out, so code that walks only the fixed list never sees
	 * it. It reaches callers only through resolvedAll as group 5, read back by
	 * resolvedStackSource. Whenever more than one tier survives resolution, the top resolved tier
	 * takes index 4 and so carries the 0.0.
	 */
	public static final TieredCombo STACK_SOURCE = new TieredCombo(
		"cyvalix.combo.v2.stacksource",
		new String[]{
			"hex_heart_steel", "hex_stack_tank", "hex_stack_drake",
			"hex_combat_perm_mix", "hex_perm_damage_apex", "hex_timed_multi_aspect",
			"hex_immortal_echo", "hex_hurt_perm_shield", "hex_combat_damage_spur",
			"hex_crescendo_blade"
		},
		new int[]{2, 4, 6, 8, 10},
		new String[]{"stack_cap_tier", "stack_cap_tier", "stack_cap_tier", "stack_cap_tier", "stack_cap_tier"},
		new double[]{400.0, 600.0, 800.0, 1000.0, 0.0},
		1.0
	);

	// ==================== DLC 羁绊（dlc_niyuan） ====================

	public static final List<TieredCombo> NIYUAN_COMBOS = List.of(
		// berserk
		new TieredCombo(
			"cyvalix.combo.tier.berserk",
			new String[]{
				"hex_niyuan_kuangzhan_1", "hex_niyuan_kuangzhan_2", "hex_niyuan_kuangzhan_3",
				"hex_niyuan_kuangzhan_4", "hex_niyuan_kuangzhan_5", "hex_niyuan_kuangzhan_6",
				"hex_niyuan_kuangzhan_7", "hex_niyuan_kuangzhan_8", "hex_niyuan_kuangzhan_9"
			},
			new int[]{1, 3, 5, 7, 9},
			new String[]{"melee_power", "melee_power", "vamp_rage", "melee_power", "melee_power"},
			new double[]{0.025, 0.05, 0.0375, 0.125, 0.175},
			1.0, "dlc_niyuan"
		),

		// guerrilla
		new TieredCombo(
			"cyvalix.combo.tier.guerrilla",
			new String[]{
				"hex_niyuan_youji_1", "hex_niyuan_youji_2", "hex_niyuan_youji_3",
				"hex_niyuan_youji_4", "hex_niyuan_youji_5", "hex_niyuan_youji_6",
				"hex_niyuan_youji_7", "hex_niyuan_youji_8", "hex_niyuan_youji_9"
			},
			new int[]{1, 3, 5, 7, 9},
			new String[]{"mobi_power", "tacz_power", "twin_shot", "mobi_power", "tacz_power"},
			new double[]{0.0375, 0.0625, 0.025, 0.1, 0.1875},
			1.0, "dlc_niyuan"
		),

		// bulwark
		new TieredCombo(
			"cyvalix.combo.tier.bulwark",
			new String[]{
				"hex_niyuan_bilei_1", "hex_niyuan_bilei_2", "hex_niyuan_bilei_3",
				"hex_niyuan_bilei_4", "hex_niyuan_bilei_5", "hex_niyuan_bilei_6",
				"hex_niyuan_bilei_7", "hex_niyuan_bilei_8", "hex_niyuan_bilei_9"
			},
			new int[]{1, 3, 5, 7, 9},
			new String[]{"overshield", "overshield", "shield_low", "overshield", "thorn_armor"},
			new double[]{0.0375, 0.0625, 2.0, 0.1375, 0.2},
			1.0, "dlc_niyuan"
		),

		// sniping
		new TieredCombo(
			"cyvalix.combo.tier.sniping",
			new String[]{
				"hex_niyuan_sniping_1", "hex_niyuan_sniping_2", "hex_niyuan_sniping_3",
				"hex_niyuan_sniping_4", "hex_niyuan_sniping_5", "hex_niyuan_sniping_6",
				"hex_niyuan_sniping_7", "hex_niyuan_sniping_8", "hex_niyuan_sniping_9"
			},
			new int[]{1, 3, 5, 7, 9},
			new String[]{"tacz_power", "tacz_power", "tacz_crit", "tacz_power", "tacz_power"},
			new double[]{0.025, 0.05, 0.2, 0.125, 0.175},
			1.0, "dlc_niyuan"
		),

		// hunting
		new TieredCombo(
			"cyvalix.combo.tier.hunting",
			new String[]{
				"hex_niyuan_hunting_1", "hex_niyuan_hunting_2", "hex_niyuan_hunting_3",
				"hex_niyuan_hunting_4", "hex_niyuan_hunting_5", "hex_niyuan_hunting_6",
				"hex_niyuan_hunting_7", "hex_niyuan_hunting_8", "hex_niyuan_hunting_9"
			},
			new int[]{1, 3, 5, 7, 9},
			new String[]{"melee_power", "melee_power", "execute", "melee_power", "melee_power"},
			new double[]{0.025, 0.05, 0.025, 0.125, 0.175},
			1.0, "dlc_niyuan"
		),

		// forcefield
		new TieredCombo(
			"cyvalix.combo.tier.forcefield",
			new String[]{
				"hex_niyuan_licheng_1", "hex_niyuan_licheng_2", "hex_niyuan_licheng_3",
				"hex_niyuan_licheng_4", "hex_niyuan_licheng_5", "hex_niyuan_licheng_6",
				"hex_niyuan_licheng_7", "hex_niyuan_licheng_8", "hex_niyuan_licheng_9"
			},
			new int[]{1, 3, 5, 7, 9},
			new String[]{"stand_power", "stand_power", "stand_power", "stand_power", "stand_power"},
			new double[]{0.5, 1.0, 1.5, 2.0, 2.5},
			1.0, "dlc_niyuan"
		),

		// burst
		new TieredCombo(
			"cyvalix.combo.tier.burst",
			new String[]{
				"hex_niyuan_shunbao_1", "hex_niyuan_shunbao_2", "hex_niyuan_shunbao_3",
				"hex_niyuan_shunbao_4", "hex_niyuan_shunbao_5", "hex_niyuan_shunbao_6",
				"hex_niyuan_shunbao_7", "hex_niyuan_shunbao_8", "hex_niyuan_shunbao_9"
			},
			new int[]{1, 3, 5, 7, 9},
			new String[]{"full_hp_crit", "crit_damage", "crit_damage", "crit_damage", "crit_damage"},
			new double[]{0.02, 0.0375, 0.0625, 0.0875, 0.125},
			1.0, "dlc_niyuan"
		),

		// techwar
		new TieredCombo(
			"cyvalix.combo.tier.techwar",
			new String[]{
				"hex_niyuan_jizhan_1", "hex_niyuan_jizhan_2", "hex_niyuan_jizhan_3",
				"hex_niyuan_jizhan_4", "hex_niyuan_jizhan_5", "hex_niyuan_jizhan_6",
				"hex_niyuan_jizhan_7", "hex_niyuan_jizhan_8", "hex_niyuan_jizhan_9"
			},
			new int[]{1, 3, 5, 7, 9},
			new String[]{"spell_power", "fire_chain", "spell_mana_max", "spell_power", "fire_chain"},
			new double[]{0.025, 0.0375, 0.05, 0.0625, 0.075},
			1.0, "dlc_niyuan"
		),

		// resonance
		new TieredCombo(
			"cyvalix.combo.tier.resonance",
			new String[]{
				"hex_niyuan_gongzhen_1", "hex_niyuan_gongzhen_2", "hex_niyuan_gongzhen_3",
				"hex_niyuan_gongzhen_4", "hex_niyuan_gongzhen_5", "hex_niyuan_gongzhen_6",
				"hex_niyuan_gongzhen_7", "hex_niyuan_gongzhen_8", "hex_niyuan_gongzhen_9"
			},
			new int[]{1, 3, 5, 7, 9},
			new String[]{"equip_power", "equip_power", "coin_bonus", "equip_power", "equip_power"},
			new double[]{0.02, 0.0375, 0.15, 0.0875, 0.125},
			1.0, "dlc_niyuan"
		),

		// stackloop
		new TieredCombo(
			"cyvalix.combo.tier.stackloop",
			new String[]{
				"hex_niyuan_diediele_1", "hex_niyuan_diediele_2", "hex_niyuan_diediele_3",
				"hex_niyuan_diediele_4", "hex_niyuan_diediele_5", "hex_niyuan_diediele_6",
				"hex_niyuan_diediele_7", "hex_niyuan_diediele_8", "hex_niyuan_diediele_9"
			},
			new int[]{1, 3, 5, 7, 9},
			new String[]{"stack_growth", "stack_growth", "stack_chance", "stack_growth", "stack_growth"},
			new double[]{0.0375, 0.0625, 0.025, 0.1, 0.175},
			1.0, "dlc_niyuan"
		)
	);

	// ==================== DLC 羁绊（dlc_aram） ====================

	public static final List<TieredCombo> ARAM_SETS = List.of(
		// firecracker
		new TieredCombo(
			"cyvalix.combo.tier.aram.firecracker",
			new String[]{
				"hex_tacz_crit_chain", "hex_tacz_crit_master", "hex_tacz_multi_shot",
				"hex_tacz_double_shot", "hex_full_crit",
				"hex_twin_fire",
				"hex_aram_firecracker_rocket", "hex_aram_firecracker_bounce"
			},
			new int[]{2, 4, 6, 8},
			new String[]{"twin_shot", "twin_shot", "tacz_power", "tacz_power"},
			new double[]{0.025, 0.05, 0.1, 0.125},
			1.0, "dlc_aram"
		),

		// stackasaurus
		new TieredCombo(
			"cyvalix.combo.tier.aram.stackasaurus",
			new String[]{
				"hex_heart_steel", "hex_stack_tank", "hex_tick_damage_wax",
				"hex_artifact_endurance_stack", "hex_blade_draw_song",
				"hex_perm_damage_apex",
				"hex_aram_titan_stack", "hex_aram_ramp_rex"
			},
			new int[]{2, 4, 6, 8},
			new String[]{"stack_growth", "stack_growth", "stack_growth", "stack_growth"},
			new double[]{0.0625, 0.125, 0.1875, 0.25},
			1.0, "dlc_aram"
		),

		// archmage
		new TieredCombo(
			"cyvalix.combo.tier.aram.archmage",
			new String[]{
				"hex_irons_archmage", "hex_irons_arcane_focus", "hex_irons_archon_judgment",
				"hex_irons_elemental_surge", "hex_irons_blood_siphon",
				"hex_aram_archmage_crest", "hex_aram_arcane_pact"
			},
			new int[]{2, 4, 6, 7},
			new String[]{"echo", "echo", "spell_power", "spell_power"},
			new double[]{0.05, 0.1, 0.075, 0.1125},
			1.0, "dlc_aram"
		),

		// weewoo
		new TieredCombo(
			"cyvalix.combo.tier.aram.weewoo",
			new String[]{
				"hex_undying", "hex_eternal_shield", "hex_immortal_wall",
				"hex_combat_shield_surge", "hex_arcane_cloak", "hex_irons_healing_word",
				"hex_aram_wee_woo", "hex_aram_ambulance_sirens"
			},
			new int[]{2, 4, 6, 8},
			new String[]{"shield_low", "shield_low", "overshield", "overshield"},
			new double[]{2.0, 4.0, 0.075, 0.125},
			1.0, "dlc_aram"
		),

		// highroller
		new TieredCombo(
			"cyvalix.combo.tier.aram.highroller",
			new String[]{
				"hex_midas_hand", "hex_trade_discount", "hex_golden_bet",
				"hex_dice_maniac", "hex_opening_forge", "hex_emc_savings_wallet",
				"hex_aram_high_roller", "hex_aram_lucky_anvil"
			},
			new int[]{2, 4, 6, 8},
			new String[]{"relic_drop", "relic_drop", "coin_bonus", "coin_bonus"},
			new double[]{0.1, 0.2, 0.2, 0.3},
			1.0, "dlc_aram"
		),
		// deathknell
		new TieredCombo(
			"cyvalix.combo.tier.aram.deathknell",
			new String[]{
				"hex_death_defier", "hex_executioner_eternal", "hex_corpse_explosion",
				"hex_soul_reaper", "hex_am_titan_subdue", "hex_death_dance",
				"hex_aram_deathknell", "hex_aram_bell_toll", "hex_aram_dive_bomb",
				"hex_aram_clown_college"
			},
			new int[]{2, 4, 6, 8},
			new String[]{"death_defy", "death_defy", "last_stand", "last_stand"},
			new double[]{0.05, 0.1, 0.0375, 0.05},
			1.0, "dlc_aram"
		),
		// fullyautomated
		new TieredCombo(
			"cyvalix.combo.tier.aram.fullyautomated",
			new String[]{
				"hex_irons_echo", "hex_irons_echo_recovery", "hex_echo_blade",
				"hex_echo_cloak", "hex_echo_rampage", "hex_irons_swiftcast",
				"hex_aram_auto_cast", "hex_aram_factory_line"
			},
			new int[]{2, 4, 6, 8},
			new String[]{"rampage", "rampage", "spell_power", "spell_power"},
			new double[]{0.025, 0.05, 0.075, 0.1125},
			1.0, "dlc_aram"
		),
		// snowday
		new TieredCombo(
			"cyvalix.combo.tier.aram.snowday",
			new String[]{
				"hex_tf_snow_queen_bane", "hex_tf_snow_queen_ward", "hex_tf_yeti_winter",
				"hex_irons_frost_shard", "hex_ice_crown", "hex_frost_crit",
				"hex_aram_snowball", "hex_aram_ice_day"
			},
			new int[]{2, 4, 6, 8},
			new String[]{"frost_bite", "frost_bite", "mobi_power", "tf_snow_queen_damage"},
			new double[]{0.025, 0.05, 0.075, 0.1},
			1.0, "dlc_aram"
		),
		// makeitrain
		new TieredCombo(
			"cyvalix.combo.tier.aram.makeitrain",
			new String[]{
				"hex_midas_hand", "hex_trade_discount", "hex_golden_bet",
				"hex_opening_forge", "hex_emc_savings_wallet", "hex_dice_maniac",
				"hex_aram_make_it_rain", "hex_aram_coin_trail"
			},
			new int[]{2, 4, 6, 8},
			new String[]{"bounty", "bounty", "coin_bonus", "coin_bonus"},
			new double[]{3.0, 6.0, 0.2, 0.3},
			1.0, "dlc_aram"
		)
	);

	// ==================== 合并列表 ====================

	/** 全部羁绊列表（不含 STACK_SOURCE） */
	public static List<TieredCombo> allTiered() {
		// Capacity is the sum of the four lists plus one for STACK_MASTER, so the list never has
		// to grow while it is filled.
		List<TieredCombo> out = new ArrayList<>(BASE_COMBOS.size() + NEW_COMBOS.size() + 1 + NIYUAN_COMBOS.size() + ARAM_SETS.size());
		out.addAll(BASE_COMBOS);
		out.addAll(NEW_COMBOS);
		// STACK_MASTER is added after NEW_COMBOS and before the DLC lists. STACK_SOURCE is left
		// out here.
		out.add(STACK_MASTER);
		out.addAll(NIYUAN_COMBOS);
		out.addAll(ARAM_SETS);
		// List.copyOf gives an unmodifiable list that is built fresh on every call, while the
		// TieredCombo elements inside it are the same shared static records. The order is base,
		// new, STACK_MASTER, niyuan, aram, which matches resolvedAll with STACK_SOURCE removed.
		return List.copyOf(out);
	}

	/** 当前阶 (0~N,0=未激活).count = owned 数量,比对 tierCounts[] 取最大命中阈值+1. */
	public static int tierOf(TieredCombo tc, Set<String> owned) {
		// Each member id is tested against owned once; owned is a Set, so owning the same id
		// through several sources still counts once.
		int have = 0;
		for (String m : tc.members()) if (owned.contains(m)) have++;
		int tier = 0;
		// The loop does not stop at the first threshold missed. It keeps the index of the last
		// threshold that have reaches, which is the highest tier because every definition here
		// lists its thresholds in ascending order. With c1's {3, 6, 8, 10, 12} and seven owned
		// members, thresholds 3 and 6 are met and the result is 2; with no owned members the
		// result is 0.
		for (int t = 0; t < tc.tierCounts().length; t++) {
			if (have >= tc.tierCounts()[t]) tier = t + 1;
		}
		return tier;
	}

	/** 便捷重载：接收 List 装备列表提取 id Set */
	public static int tierOf(TieredCombo tc, List<PlayerData.HexEntry> hexes) {
		// The entries are first collected into a HashSet of ids, so the same hex appearing in
		// several entries counts once; an empty list gives tier 0.
		Set<String> owned = new HashSet<>();
		for (PlayerData.HexEntry e : hexes) owned.add(e.id);
		return tierOf(tc, owned);
	}

	/** 命中成员数。 */
	public static int ownedCount(TieredCombo tc, Set<String> owned) {
		// Gives the same count that tierOf uses, without mapping it to a tier. The result runs
		// from 0 to the full member count of the unresolved definition, disabled members included.
		int have = 0;
		for (String m : tc.members()) if (owned.contains(m)) have++;
		return have;
	}

	/** 成员总数。 */
	public static int memberCount(TieredCombo tc) {
		// Reports the defined member count, which can be larger than the number of members left
		// after resolution; ResolvedCombo keeps this same figure as originalTotal.
		return tc.members().length;
	}

	/**
	 * 返回 STACK_MASTER 的当前阶。
	 * @return 0~5(0 = 未激活)
	 */
	public static int stackMasterTier(Set<String> owned) {
		// Counts against the fixed STACK_MASTER thresholds {2, 4, 6, 8, 10} over all ten members
		// and ignores enablement. For the rescaled tiers, use resolvedStackMaster together with
		// the ResolvedCombo tierOf. Example: five owned members meet thresholds 2 and 4, giving
		// tier 2.
		return tierOf(STACK_MASTER, owned);
	}

	/**
	 * 从解析结果中取 STACK_MASTER（group=2），整套被剔除时返回 null。
	 */
	public static ResolvedCombo resolvedStackMaster() {
		// Goes through resolvedAll, so the first call may build the cache. Group 2 is given only
		// to STACK_MASTER, so the first match is that set. Null comes back only when none of its
		// members is enabled, because it has no owner source that could be switched off.
		for (ResolvedCombo rc : resolvedAll()) {
			if (rc.group() == 2) return rc;
		}
		return null;
	}

	/** 从解析结果中取 STACK_SOURCE（group=5），整套被剔除时返回 null。 */
	public static ResolvedCombo resolvedStackSource() {
		// Group 5 is given only to STACK_SOURCE, so the first match is that set. Like STACK_MASTER
		// it has no owner, so null means none of its ten members is currently enabled.
		for (ResolvedCombo rc : resolvedAll()) {
			if (rc.group() == 5) return rc;
		}
		return null;
	}

	// ==================== 已解析套装定义（DLC 按需排除） ====================

	/**
	 * 运行时解析后的套装定义 —— 成员基于 HextechRegistry 按启用状态重算,
	 * 无可用成员的套装直接整体剔除。
	 */
	public record ResolvedCombo(
		String nameKey, String[] members, int[] tierCounts,
		String[] effects, double[] values, double prismaticMult,
		int originalTotal, int group) {}

	/** 解析缓存 — 初始 null, 首次调用时解析并填充, invalidateResolved 时清为 null */
	private static volatile List<ResolvedCombo> resolvedCache = null;

	/**
	 * Returns the resolved sets as a cached immutable list. Each ResolvedCombo carries the
	 * filtered members, rescaled thresholds, resampled effects and values, the defined member
	 * count as originalTotal, and a group code: 0 base, 1 new, 2 STACK_MASTER, 5 STACK_SOURCE, 3
	 * niyuan, 4 aram. The list reflects enablement at the moment it was built; later changes
	 * appear only after invalidateResolved empties the cache.
	 */
	public static List<ResolvedCombo> resolvedAll() {
		// The volatile field is read once into a local, so the null check and the return use the
		// same list even if invalidateResolved clears the field in between.
		List<ResolvedCombo> c = resolvedCache;
		if (c == null) {
			// Double-checked locking: the field is read again under the class lock, so threads
			// that all saw null build the list only once, and later calls take the unlocked path.
			synchronized (ComboRegistry.class) {
				c = resolvedCache;
				if (c == null) {
					List<ResolvedCombo> out = new ArrayList<>();
					// Order in the result is base, new, STACK_MASTER, STACK_SOURCE, niyuan DLC,
					// then aram DLC. Group numbers 0,1,2,5,3,4 do not follow this order.
					for (TieredCombo tc : BASE_COMBOS) addResolved(out, tc, 0);
					for (TieredCombo tc : NEW_COMBOS) addResolved(out, tc, 1);
					addResolved(out, STACK_MASTER, 2);
					// STACK_SOURCE is resolved here even though allTiered omits it; this is the
					// only route by which its rescaled tiers reach callers.
					addResolved(out, STACK_SOURCE, 5);
					for (TieredCombo tc : NIYUAN_COMBOS) addResolved(out, tc, 3);
					for (TieredCombo tc : ARAM_SETS) addResolved(out, tc, 4);
					// The immutable copy is fully built before the volatile write publishes it, so
					// other threads never see a partly filled list.
					c = List.copyOf(out);
					resolvedCache = c;
				}
			}
		}
		return c;
	}

	/**
	 * A null from resolve drops the whole set, so the result can hold fewer entries than there are
	 * definitions, and positions shift as enablement changes. Find sets by group and nameKey, not
	 * by index.
	 */
	private static void addResolved(List<ResolvedCombo> out, TieredCombo tc, int group) {
		ResolvedCombo rc = resolve(tc, group);
		if (rc != null) out.add(rc);
	}

	/**
	 * 把套装重算到 N 个可用成员:
	 * 各阶阈值等比缩放取整,顺序修正,末阶强制=N。
	 * 所属 Source 未启用或 N=0 时返回 null(整套剔除)。
	 */
	public static ResolvedCombo resolve(TieredCombo tc, int group) {
		// A set with an owner is dropped outright when that DLC source is off for the "hex"
		// category, before any member is checked. Base sets have a null owner and go straight to
		// member filtering.
		if (tc.owner() != null && !HextechRegistry.isSourceEnabled(tc.owner(), "hex")) return null;
		String[] orig = tc.members();
		int m = orig.length;
		List<String> valid = new ArrayList<>();
		for (String id : orig) {
			// An id that HextechRegistry cannot resolve is dropped the same way as a disabled one;
			// the surviving ids keep the order they have in the definition.
			HextechDefinition d = HextechRegistry.resolveDef(id);
			if (d != null && HextechRegistry.isEnabled(d, "hex")) valid.add(id);
		}
		int n = valid.size();
		// With no usable members the set is dropped. This also keeps n at least 1 for the array
		// sizes and the scaling below.
		if (n == 0) return null;
		String[] members = valid.toArray(new String[0]);
		int k = tc.tierCounts().length;
		// A set cannot keep more tiers than it has members, because each tier must need at least
		// one member more than the tier below it. A five-tier set with three enabled members keeps
		// three tiers.
		int kp = Math.min(k, n); // 激活阶数不能超过成员数
		int[] counts = new int[kp];
		String[] effects = new String[kp];
		double[] values = new double[kp];
		for (int j = 0; j < kp; j++) {
			// Spreads the kept tiers evenly over the original ones, always keeping the first and
			// the last. With k = 5, kp = 3 gives source indices 0, 2, 4; kp = 4 rounds 0, 1.33,
			// 2.67, 4 to 0, 1, 3, 4. With kp = 1 only index 0 is kept, so the lone tier takes the
			// first tier's effect and value.
			int srcIdx = kp == 1 ? 0 : Math.round((float) j * (k - 1) / (kp - 1));
			effects[j] = tc.effects()[srcIdx];
			values[j] = tc.values()[srcIdx];
			// Scales the source threshold by n over m and rounds halves up. For c1 (m = 12,
			// thresholds {3, 6, 8, 10, 12}) with n = 9, the values 2.25, 4.5, 6, 7.5 and 9 become
			// 2, 5, 6, 8, 9.
			counts[j] = (int) Math.round((double) tc.tierCounts()[srcIdx] * n / m);
		}
		// The top tier always requires every enabled member, whatever the scaling produced.
		counts[kp - 1] = n;
		for (int j = 0; j < kp; j++) { // 每阶强制需要"新录入一个"
			// Tier j is clamped into [j+1, n-(kp-1-j)], the only range that leaves room for a
			// distinct count for every lower and every higher tier. With n = 3 and kp = 3 every
			// range collapses to one value, which forces {1, 2, 3}. In the c1 example with n = 9
			// the ranges run from [1,5] to [5,9] and keep {2, 5, 6, 8, 9}.
			int lo = j + 1;
			int hi = n - (kp - 1 - j);
			counts[j] = Math.min(Math.max(counts[j], lo), hi);
		}
		// The forward pass makes each threshold at least one above the previous one, so two tiers
		// that rounded to the same count cannot share it.
		for (int j = 1; j < kp; j++) counts[j] = Math.max(counts[j], counts[j - 1] + 1);
		// The backward pass works down from the top tier, which is fixed at n, and keeps each
		// threshold at least one below the next, so the thresholds end strictly ascending.
		for (int j = kp - 2; j >= 0; j--) counts[j] = Math.min(counts[j], counts[j + 1] - 1);
		// Wraps the new arrays together with the filtered member list. m is stored as
		// originalTotal, and prismaticMult passes through unchanged.
		return new ResolvedCombo(tc.nameKey(), members, counts, effects, values, tc.prismaticMult(), m, group);
	}
	/**
	 * Only drops the cached list; the next resolvedAll call rebuilds it from current enablement.
	 * Call it after any change to source or hex enablement, or resolvedAll, resolvedStackMaster
	 * and resolvedStackSource keep returning the old result.
	 */
	public static void invalidateResolved() {
		resolvedCache = null;
	}

	/** 已解析套装当前阶。 */
	public static int tierOf(ResolvedCombo rc, Set<String> owned) {
		// Counts against the filtered members and rescaled thresholds, so an owned hex that is now
		// disabled no longer counts. For c1 resolved at n = 9 with thresholds {2, 5, 6, 8, 9},
		// five owned enabled members reach tier 2 and all nine reach tier 5. The result never
		// exceeds the resolved tier count.
		int have = 0;
		for (String id : rc.members()) if (owned.contains(id)) have++;
		int tier = 0;
		for (int t = 0; t < rc.tierCounts().length; t++) if (have >= rc.tierCounts()[t]) tier = t + 1;
		return tier;
	}

	/** 已解析套装命中成员数。 */
	public static int ownedCount(ResolvedCombo rc, Set<String> owned) {
		// Counts only members that survived resolution. The result runs from 0 to members().length
		// of the resolved set, which is at most originalTotal.
		int have = 0;
		for (String id : rc.members()) if (owned.contains(id)) have++;
		return have;
	}
	/**
	 * Builds a set of ids first, so repeated entries for one hex count once, then passes it to the
	 * Set overload above; an empty list gives 0.
	 */
	public static int tierOf(ResolvedCombo rc, List<PlayerData.HexEntry> hexes) {
		Set<String> owned = new HashSet<>();
		for (PlayerData.HexEntry e : hexes) owned.add(e.id);
		return tierOf(rc, owned);
	}

	// ==================== 堆积类 Hex 名单 ====================
	public static final Set<String> STACK_HEXES = Set.of(
		"hex_tick_damage_wax", "hex_timed_multi_aspect",
		"hex_artifact_endurance_stack", "hex_blade_draw_song", "hex_blade_scabbard_flow", "hex_blade_soul_flurry",
		"hex_combat_perm_mix", "hex_heart_steel", "hex_hurt_speed_boost", "hex_kill_speed_perm",
		"hex_mowzie_feral_instinct", "hex_mowzie_frenzy_claw", "hex_perm_damage_apex", "hex_stack_tank",
		"hex_swift_horn_quick"
	);
}
