// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.ai.attributes.RangedAttribute, written from this mod's calls.
package net.minecraft.world.entity.ai.attributes;

public class RangedAttribute extends Attribute {
    private double minValue;
    private double f_22308_;

    /**
     * Unchecked; Minecraft throws if min exceeds max or default strays.
     */
    public RangedAttribute(String descriptionId, double defaultValue, double min, double max) {
        super(descriptionId, defaultValue);
        this.minValue = min;
        this.f_22308_ = max;
    }

    @Override
    public double sanitizeValue(double value) {
        if (Double.isNaN(value)) return minValue;
        return Math.max(minValue, Math.min(f_22308_, value));
    }
}
