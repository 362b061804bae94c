// Stand-in for Minecraft 1.20.1's net.minecraft.world.effect.MobEffect, written from this mod's calls.
package net.minecraft.world.effect;

public class MobEffect {
    private final MobEffectCategory category;
    private final int color;
    private String descriptionId;

    protected MobEffect(MobEffectCategory category, int color) {
        this.category = category;
        this.color = color;
    }

    MobEffect named(String id) {
        this.descriptionId = "effect.minecraft." + id;
        return this;
    }

    public MobEffectCategory getCategory() {
        return category;
    }

    public boolean m_19486_() {
        return category == MobEffectCategory.BENEFICIAL;
    }

    public int getColor() {
        return color;
    }

    public String getDescriptionId() {
        return descriptionId;
    }

    @Override
    public String toString() {
        return String.valueOf(descriptionId);
    }
}
