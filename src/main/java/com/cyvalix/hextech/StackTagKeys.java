/*
 * Maps stack tag keys to display labels in two languages and joins a definition's tags into a
 * single tooltip string. Both tables hold the same twelve keys, and a key missing from a table is
 * shown as the raw key.
 */
package com.cyvalix.hextech;

import java.util.Map;
import java.util.Set;

public final class StackTagKeys {
    private StackTagKeys() {}

    private static final Map<String, String> ZH = Map.ofEntries(
            Map.entry("permanent_stack", "永久"),
            Map.entry("combat_stack", "战斗"),
            Map.entry("timed_stack", "计时"),
            Map.entry("on_hit_stack", "命中触发"),
            Map.entry("on_kill_stack", "击杀触发"),
            Map.entry("on_hurt_stack", "受击触发"),
            Map.entry("on_tick_stack", "周期自动"),
            Map.entry("damage_stack", "伤害"),
            Map.entry("armor_stack", "护甲"),
            Map.entry("speed_stack", "移速/攻速"),
            Map.entry("leech_stack", "吸血"),
            Map.entry("shield_stack", "护盾")
    );

    private static final Map<String, String> EN = Map.ofEntries(
            Map.entry("permanent_stack", "Permanent"),
            Map.entry("combat_stack", "Combat"),
            Map.entry("timed_stack", "Timed"),
            Map.entry("on_hit_stack", "On-Hit"),
            Map.entry("on_kill_stack", "On-Kill"),
            Map.entry("on_hurt_stack", "On-Hurt"),
            Map.entry("on_tick_stack", "Periodic"),
            Map.entry("damage_stack", "Damage"),
            Map.entry("armor_stack", "Armor"),
            Map.entry("speed_stack", "Speed"),
            Map.entry("leech_stack", "Lifesteal"),
            Map.entry("shield_stack", "Shield")
    );

    /**
     * Both tables have identical key sets, so this gives the same result as checking either table
     * alone.
     */
    public static boolean has(String key) { return ZH.containsKey(key) || EN.containsKey(key); }

    /**
     * Returns the key set of the ZH table, which cannot be modified because Map.ofEntries builds
     * an immutable map.
     */
    public static Set<String> keys() { return ZH.keySet(); }

    /**
     * When the chosen table lacks the key, the key itself is returned, so the result is never null
     * for a non-null key.
     */
    public static String localized(String key, boolean chinese) {
        if (chinese) { String v = ZH.get(key); return v != null ? v : key; }
        String v = EN.get(key);
        return v != null ? v : key;
    }

    /**
     * Returns null rather than an empty string when there are no tags, so callers must check for
     * null. Otherwise the labels are joined in list order with a full-width bar; for example,
     * permanent_stack and armor_stack in English give "Permanent｜Armor".
     */
    public static String tooltipSuffix(HextechDefinition def, boolean chinese) {
        if (def == null || def.stackTags == null || def.stackTags.isEmpty()) return null;
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (String t : def.stackTags) {
            if (!first) sb.append('｜');
            sb.append(localized(t, chinese));
            first = false;
        }
        return sb.toString();
    }
}
