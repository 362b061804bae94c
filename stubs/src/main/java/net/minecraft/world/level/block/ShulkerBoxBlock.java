// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.ShulkerBoxBlock, written from this mod's calls.
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;

public class ShulkerBoxBlock extends Block {
    public ShulkerBoxBlock(ResourceLocation id) {
        super(id);
    }
}
