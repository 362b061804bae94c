// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.biome.Biome, written from this mod's calls.
package net.minecraft.world.level.biome;

public class Biome {
}
