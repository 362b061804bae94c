// Stand-in for Minecraft 1.20.1's net.minecraft.world.item.BucketItem (the empty bucket), written for the bucket flow.
package net.minecraft.world.item;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.FillBucketEvent;

public class BucketItem extends Item {
    public BucketItem(Properties properties) {
        super(properties);
    }

    /**
     * Right-click: the block looked at within 5 blocks (fluids too) goes through Forge's
     * FillBucketEvent, whose filled bucket starts unset (null) as in Forge; a cancel stops it. A
     * lava source is then scooped up into a lava bucket.
     */
    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        Vec3 eye = new Vec3(player.m_20185_(), player.m_20186_() + 1.62, player.m_20189_());
        BlockHitResult hit = level.clipBlock(eye, eye.m_82549_(player.m_20154_().m_82490_(5.0)), true);
        if (hit == null) return InteractionResultHolder.m_19098_(stack);
        if (MinecraftForge.EVENT_BUS.post(new FillBucketEvent(player, level, hit, null))) return new InteractionResultHolder<>(InteractionResult.FAIL, stack);
        if (!level.m_8055_(hit.getBlockPos()).m_60713_(Blocks.LAVA)) return new InteractionResultHolder<>(InteractionResult.FAIL, stack);
        level.removeBlock(hit.getBlockPos(), false);
        if (player.m_150110_().f_35937_) return InteractionResultHolder.m_19092_(stack, level.f_46443_);
        ItemStack lava = new ItemStack(Items.LAVA_BUCKET);
        if (stack.m_41613_() == 1) return InteractionResultHolder.m_19092_(lava, level.f_46443_);
        stack.m_41774_(1);
        if (!player.m_150109_().m_36054_(lava)) player.m_36176_(lava, false);
        return InteractionResultHolder.m_19092_(stack, level.f_46443_);
    }
}
