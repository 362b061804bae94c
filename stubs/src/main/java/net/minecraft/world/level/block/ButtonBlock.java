// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.ButtonBlock, written from this mod's calls.
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;

public class ButtonBlock extends Block {
    public ButtonBlock(ResourceLocation id) {
        super(id);
    }
}
