// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.entity.BlockEntity, written from this mod's calls.
package net.minecraft.world.level.block.entity;

public class BlockEntity {
}
