// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.TargetBlock, written from this mod's calls.
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;

public class TargetBlock extends Block {
    public TargetBlock(ResourceLocation id) {
        super(id);
    }
}
