// Stand-in for Iron's Spellbooks' io.redspace.ironsspellbooks.api.magic.MagicData, written from this mod's calls.
package io.redspace.ironsspellbooks.api.magic;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.LivingEntity;

public class MagicData {
    public static final float DEFAULT_MANA = 100f;

    /**
     * Held in one static UUID map rather than on the entity as in Iron's Spellbooks, so it is
     * never saved.
     */
    private static final Map<UUID, MagicData> PLAYER_DATA = new ConcurrentHashMap<>();

    private float mana = DEFAULT_MANA;

    public static MagicData getPlayerMagicData(LivingEntity entity) {
        if (entity == null) return null;
        return PLAYER_DATA.computeIfAbsent(entity.m_20148_(), id -> new MagicData());
    }

    public float getMana() {
        return mana;
    }

    public void setMana(float mana) {
        this.mana = Math.max(0f, mana);
    }

    public void addMana(float mana) {
        setMana(this.mana + mana);
    }
}
