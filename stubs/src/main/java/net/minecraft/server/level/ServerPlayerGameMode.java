// Stand-in for Minecraft 1.20.1's net.minecraft.server.level.ServerPlayerGameMode, written from this mod's calls.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.BlockEvent;

public class ServerPlayerGameMode {
    private final ServerPlayer player;

    public ServerPlayerGameMode(ServerPlayer player) {
        this.player = player;
    }

    /**
     * The player breaks the block: BlockEvent.BreakEvent is posted (a cancel keeps the block), the
     * block turns to air and its drop is popped at its position.
     */
    public boolean m_9280_(BlockPos pos) {
        Level level = player.m_9236_();
        BlockState state = level.m_8055_(pos);
        if (state.m_60713_(Blocks.AIR)) return false;
        if (MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, state, player))) return false;
        level.removeBlock(pos, false);
        Block.m_49840_(level, pos, state.m_60734_().getDrop());
        return true;
    }

    /** A right-click on a block: Forge's PlayerInteractEvent.RightClickBlock (a cancel stops it); the blocks here do nothing when used. */
    public net.minecraft.world.InteractionResult useItemOn(net.minecraft.world.InteractionHand hand, BlockPos pos) {
        if (MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.player.PlayerInteractEvent.RightClickBlock(player, hand, pos))) {
            return net.minecraft.world.InteractionResult.FAIL;
        }
        return net.minecraft.world.InteractionResult.PASS;
    }
}
