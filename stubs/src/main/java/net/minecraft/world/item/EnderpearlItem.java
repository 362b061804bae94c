// Stand-in for Minecraft 1.20.1's net.minecraft.world.item.EnderpearlItem, written for the pearl flow.
package net.minecraft.world.item;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ThrownEnderpearl;
import net.minecraft.world.level.Level;

public class EnderpearlItem extends Item {
    public EnderpearlItem(Properties properties) {
        super(properties);
    }

    /** Right-click: a 20-tick cooldown, then a pearl is thrown from the eyes along the view at speed 1.5; one is used up outside creative. */
    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (player.m_36335_().m_41519_(this)) return new InteractionResultHolder<>(net.minecraft.world.InteractionResult.FAIL, stack);
        player.m_36335_().m_41524_(this, 20);
        if (!level.f_46443_) {
            ThrownEnderpearl pearl = EntityType.ENDER_PEARL.m_20615_(level);
            pearl.m_5602_(player);
            pearl.setPos(player.m_20185_(), player.m_20186_() + 1.52, player.m_20189_());
            pearl.shootFromRotation(player, player.m_146909_(), player.m_146908_(), 0.0f, 1.5f, 1.0f);
            level.m_7967_(pearl);
        }
        if (!player.m_150110_().f_35937_) stack.m_41774_(1);
        return InteractionResultHolder.m_19092_(stack, level.f_46443_);
    }
}
