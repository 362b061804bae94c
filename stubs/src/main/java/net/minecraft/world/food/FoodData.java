// Stand-in for Minecraft 1.20.1's net.minecraft.world.food.FoodData, written from this mod's calls.
package net.minecraft.world.food;

public class FoodData {
    private int foodLevel = 20;
    private float saturationLevel = 5.0f;

    public int m_38702_() {
        return foodLevel;
    }

    public float m_38722_() {
        return saturationLevel;
    }

    public void setFoodLevel(int foodLevel) {
        // Clamped here, as is setSaturation; Minecraft's setters store the value unchanged.
        this.foodLevel = Math.max(0, Math.min(20, foodLevel));
    }

    public void setSaturation(float saturation) {
        this.saturationLevel = Math.max(0.0f, Math.min(saturation, foodLevel));
    }

    public void m_38707_(int food, float saturationModifier) {
        foodLevel = Math.min(foodLevel + food, 20);
        saturationLevel = Math.min(saturationLevel + food * saturationModifier * 2.0f, foodLevel);
    }
}
