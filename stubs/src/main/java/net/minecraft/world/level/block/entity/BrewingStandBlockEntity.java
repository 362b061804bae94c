// Stand-in for Minecraft 1.20.1 / Forge 47 (net.minecraft.world.level.block.entity.BrewingStandBlockEntity), written from this mod's calls.
package net.minecraft.world.level.block.entity;

public class BrewingStandBlockEntity {
}
