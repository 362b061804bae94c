// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.RedStoneWireBlock, written from this mod's calls.
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;

public class RedStoneWireBlock extends Block {
    public RedStoneWireBlock(ResourceLocation id) {
        super(id);
    }
}
