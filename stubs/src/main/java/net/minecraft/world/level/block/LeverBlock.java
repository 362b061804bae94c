// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.LeverBlock, written from this mod's calls.
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;

public class LeverBlock extends Block {
    public LeverBlock(ResourceLocation id) {
        super(id);
    }
}
