// Stand-in for Minecraft 1.20.1's net.minecraft.world.item.BrushItem, written for the item-use flow.
package net.minecraft.world.item;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class BrushItem extends Item {
    public BrushItem(Properties properties) {
        super(properties);
    }

    /** Brushing (the block being brushed is not looked at): the use runs for 200 ticks. */
    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        player.startUsingItem(hand);
        return new InteractionResultHolder<>(net.minecraft.world.InteractionResult.CONSUME, player.m_21120_(hand));
    }

    @Override
    public int getUseDuration(ItemStack stack) {
        return 200;
    }

    @Override
    public UseAnim m_6164_(ItemStack stack) {
        return UseAnim.BRUSH;
    }
}
