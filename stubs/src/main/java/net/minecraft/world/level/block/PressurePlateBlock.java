// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.PressurePlateBlock, written from this mod's calls.
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;

public class PressurePlateBlock extends Block {
    public PressurePlateBlock(ResourceLocation id) {
        super(id);
    }
}
