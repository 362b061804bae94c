/*
 * Declares four boolean world rules in the player category, all defaulting to false, so hexes,
 * forges, equips and coins are kept only in worlds that switch a rule on. The keys are built in
 * static initializers, and KEYS gathers them in field order so callers can loop over them.
 */
package com.cyvalix.config;

import net.minecraft.world.level.GameRules;

/** Per-world keep toggles for the player's hextech data. */
public final class HexGameRules {
    private HexGameRules() {}

    public static final GameRules.Key<GameRules.BooleanValue> KEEP_HEXES =
            GameRules.m_46189_("hexworkshopKeepHexes", GameRules.Category.PLAYER,
                    GameRules.BooleanValue.m_46250_(false));

    public static final GameRules.Key<GameRules.BooleanValue> KEEP_FORGES =
            GameRules.m_46189_("hexworkshopKeepForges", GameRules.Category.PLAYER,
                    GameRules.BooleanValue.m_46250_(false));

    public static final GameRules.Key<GameRules.BooleanValue> KEEP_EQUIPS =
            GameRules.m_46189_("hexworkshopKeepEquips", GameRules.Category.PLAYER,
                    GameRules.BooleanValue.m_46250_(false));

    public static final GameRules.Key<GameRules.BooleanValue> KEEP_COINS =
            GameRules.m_46189_("hexworkshopKeepCoins", GameRules.Category.PLAYER,
                    GameRules.BooleanValue.m_46250_(false));

    /**
     * Java cannot create a generic array, so a raw Key array is built and the unchecked assignment
     * is suppressed. Static fields initialize in textual order, so the four keys are already set
     * when this array is filled.
     */
    @SuppressWarnings("unchecked")
    public static final GameRules.Key<GameRules.BooleanValue>[] KEYS = new GameRules.Key[]{KEEP_HEXES, KEEP_FORGES, KEEP_EQUIPS, KEEP_COINS};

    /** No-op hook that forces class loading so the rules get registered. */
    public static void touch() {}
}
