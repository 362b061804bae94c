// Stand-in for Minecraft 1.20.1 / Forge 47 (net.minecraft.world.level.block.DaylightDetectorBlock), written from this mod's calls.
package net.minecraft.world.level.block;

public class DaylightDetectorBlock extends net.minecraft.world.level.block.Block {
}
