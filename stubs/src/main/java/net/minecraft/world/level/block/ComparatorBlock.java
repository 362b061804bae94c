// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.ComparatorBlock, written from this mod's calls.
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;

public class ComparatorBlock extends Block {
    public ComparatorBlock(ResourceLocation id) {
        super(id);
    }
}
