/*
 * Holds the description of one hextech in final fields: id, rarity, draw weight, attribute
 * modifiers, event, icon, sell value, source, stacking rules, display tags, category and theme.
 * The constructors form a chain in which each one forwards to a longer one, ending at the
 * fourteen-argument version. Along the way, omitted values become null or 0, selfStack becomes
 * true, stackGainMult becomes false, and category and theme become empty strings. The nested
 * ModSpec and StackSpec classes only store the per-attribute amounts and the stack parameters.
 */
package com.cyvalix.hextech;

import java.util.List;

import net.minecraft.world.entity.ai.attributes.Attribute;

public class HextechDefinition {
    public final String id;
    public final HextechRarity rarity;
    public final int weight;
    /**
     * Each ModSpec pairs an attribute with a per-level amount; the list reference is stored
     * exactly as passed.
     */
    public final List<ModSpec> mods;
    public final String event;
    public final String icon;
    public final int sell;
    public final String source;
    /**
     * Left null by every constructor that has no StackSpec parameter.
     */
    public final StackSpec stack;
    public final List<String> stackTags;
    public final boolean selfStack;
    public final boolean stackGainMult;
    public final String category;
    public final String theme;

    public HextechDefinition(String id, HextechRarity rarity, int weight, List<ModSpec> mods, String event) {
        // Forwards with icon, source, stack and stackTags set to null and sell set to 0.
        this(id, rarity, weight, mods, event, null, 0, null, null, null);
    }

    public HextechDefinition(String id, HextechRarity rarity, int weight, List<ModSpec> mods, String event, String icon, int sell) {
        this(id, rarity, weight, mods, event, icon, sell, null, null, null);
    }

    public HextechDefinition(String id, HextechRarity rarity, int weight, List<ModSpec> mods,
            String event, String icon, int sell, String source) {
        this(id, rarity, weight, mods, event, icon, sell, source, null, null);
    }

    public HextechDefinition(String id, HextechRarity rarity, int weight, List<ModSpec> mods,
            String event, String icon, int sell, String source, StackSpec stack) {
        this(id, rarity, weight, mods, event, icon, sell, source, stack, null);
    }

    public HextechDefinition(String id, HextechRarity rarity, int weight, List<ModSpec> mods,
            String event, String icon, int sell, String source, StackSpec stack, List<String> stackTags) {
        // Constructors without the two flags land here, which fixes selfStack at true and
        // stackGainMult at false.
        this(id, rarity, weight, mods, event, icon, sell, source, stack, stackTags, true, false);
    }

    public HextechDefinition(String id, HextechRarity rarity, int weight, List<ModSpec> mods,
            String event, String icon, int sell, String source, StackSpec stack, List<String> stackTags,
            boolean selfStack, boolean stackGainMult) {
        this(id, rarity, weight, mods, event, icon, sell, source, stack, stackTags, selfStack, stackGainMult, "", "");
    }

    public HextechDefinition(String id, HextechRarity rarity, int weight, List<ModSpec> mods,
            String event, String icon, int sell, String source, StackSpec stack, List<String> stackTags,
            boolean selfStack, boolean stackGainMult, String category, String theme) {
        this.id = id;
        this.rarity = rarity;
        this.weight = weight;
        this.mods = mods;
        this.event = event;
        this.icon = icon;
        this.sell = sell;
        this.stack = stack;
        this.stackTags = stackTags;
        this.selfStack = selfStack;
        this.stackGainMult = stackGainMult;
        // A null category or theme becomes "", so these two fields are never null after
        // construction.
        this.category = category == null ? "" : category;
        this.theme = theme == null ? "" : theme;
        // A null or empty source falls back to HextechRegistry.sourceOf(id), so the shorter
        // constructors, which pass null, always take their source from the registry.
        this.source = (source != null && !source.isEmpty()) ? source : com.cyvalix.hextech.HextechRegistry.sourceOf(id);
    }

    public static class ModSpec {
        public final Attribute attr;
        public final double perLevel;

        public ModSpec(Attribute attr, double perLevel) {
            this.attr = attr;
            this.perLevel = perLevel;
        }
    }

    /**
     * Stores a stack's key, its cap, the combat and onKill flags, and the decayDelay and decayRate
     * values; this class does no arithmetic with them.
     */
    public static class StackSpec {
        public final String key;
        public final double cap;
        public final boolean combat;
        public final int decayDelay;
        public final double decayRate;
        public final boolean onKill;

        public StackSpec(String key, double cap, boolean combat, int decayDelay, double decayRate, boolean onKill) {
            this.key = key;
            this.cap = cap;
            this.combat = combat;
            this.decayDelay = decayDelay;
            this.decayRate = decayRate;
            this.onKill = onKill;
        }
    }
}
