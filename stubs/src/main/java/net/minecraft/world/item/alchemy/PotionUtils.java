// Stand-in for Minecraft 1.20.1 / Forge 47 (net.minecraft.world.item.alchemy.PotionUtils), written from this mod's calls.
package net.minecraft.world.item.alchemy;

public class PotionUtils {
}
