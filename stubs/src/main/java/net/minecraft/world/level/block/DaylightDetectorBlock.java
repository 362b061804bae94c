// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.DaylightDetectorBlock, written from this mod's calls.
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;

public class DaylightDetectorBlock extends Block {
    public DaylightDetectorBlock(ResourceLocation id) {
        super(id);
    }
}
