/*
 * Lists three hextech rarities, each with a lookup key, chat color and translation key, and maps
 * stored strings back to them.
 */
package com.cyvalix.hextech;

import net.minecraft.ChatFormatting;

/** Hextech 稀有度：银、金、缤纷。 */
public enum HextechRarity {
    SILVER("silver", ChatFormatting.GRAY, "cyvalix.rarity.silver"),
    GOLD("gold", ChatFormatting.GOLD, "cyvalix.rarity.gold"),
    PRISMATIC("prismatic", ChatFormatting.LIGHT_PURPLE, "cyvalix.rarity.prismatic");

    public final String key;
    public final ChatFormatting color;
    public final String langKey;

    HextechRarity(String key, ChatFormatting color, String langKey) {
        this.key = key; this.color = color; this.langKey = langKey;
    }

    /**
     * Matching ignores case, so "Gold" gives GOLD; null or an unknown key such as "diamond" falls
     * back to SILVER instead of failing.
     */
    public static HextechRarity byKey(String key) {
        if (key == null) return SILVER;
        for (HextechRarity r : values()) if (r.key.equalsIgnoreCase(key)) return r;
        return SILVER;
    }
}
