// Stand-in for Minecraft 1.20.1 / Forge 47 (net.minecraft.world.food.FoodData), written from this mod's calls.
package net.minecraft.world.food;

public class FoodData {
}
