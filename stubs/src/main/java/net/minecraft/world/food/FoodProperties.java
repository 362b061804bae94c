// Stand-in for Minecraft 1.20.1's net.minecraft.world.food.FoodProperties, written from this mod's calls.
package net.minecraft.world.food;

/**
 * Only nutrition and saturation; Minecraft's also holds effects.
 */
public class FoodProperties {
    private final int nutrition;
    private final float saturationModifier;

    public FoodProperties(int nutrition, float saturationModifier) {
        this.nutrition = nutrition;
        this.saturationModifier = saturationModifier;
    }

    public int getNutrition() {
        return nutrition;
    }

    public float getSaturationModifier() {
        return saturationModifier;
    }
}
