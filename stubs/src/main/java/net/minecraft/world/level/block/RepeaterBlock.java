// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.RepeaterBlock, written from this mod's calls.
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;

public class RepeaterBlock extends Block {
    public RepeaterBlock(ResourceLocation id) {
        super(id);
    }
}
