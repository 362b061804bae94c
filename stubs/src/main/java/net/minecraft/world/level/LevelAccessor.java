// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.LevelAccessor, written from this mod's calls.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public interface LevelAccessor {
    boolean m_5776_();

    BlockState m_8055_(BlockPos pos);
}
