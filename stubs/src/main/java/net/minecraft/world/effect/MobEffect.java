// Stand-in for Minecraft 1.20.1's net.minecraft.world.effect.MobEffect, written from this mod's calls.
package net.minecraft.world.effect;

public class MobEffect {
    private final MobEffectCategory category;
    private final String descriptionId;

    /**
     * Takes a description id where Minecraft's constructor takes a colour.
     */
    protected MobEffect(MobEffectCategory category, String descriptionId) {
        this.category = category;
        this.descriptionId = descriptionId;
    }

    public MobEffectCategory getCategory() {
        return category;
    }

    public boolean m_19486_() {
        return category == MobEffectCategory.BENEFICIAL;
    }

    @Override
    public String toString() {
        return descriptionId;
    }
}
