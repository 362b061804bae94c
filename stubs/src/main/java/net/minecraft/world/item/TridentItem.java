// Stand-in for Minecraft 1.20.1's net.minecraft.world.item.TridentItem, written from this mod's calls.
package net.minecraft.world.item;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.ThrownTrident;
import net.minecraft.world.level.Level;

public class TridentItem extends Item {
    public TridentItem(Properties properties) {
        super(properties);
    }

    @Override
    public UseAnim m_6164_(ItemStack stack) {
        return UseAnim.SPEAR;
    }

    /** Right-click: raises the trident to throw, unless it is about to break. */
    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack trident = player.m_21120_(hand);
        if (trident.m_41773_() >= trident.m_41776_() - 1) return new InteractionResultHolder<>(InteractionResult.FAIL, trident);
        player.startUsingItem(hand);
        return new InteractionResultHolder<>(InteractionResult.CONSUME, trident);
    }

    @Override
    public int getUseDuration(ItemStack stack) {
        return 72000;
    }

    /** Let go after 10 ticks or more: the trident wears by 1 and is thrown from the eyes along the view at speed 2.5, leaving the inventory outside creative. */
    @Override
    public void releaseUsing(ItemStack trident, Level level, LivingEntity entity, int timeLeft) {
        if (!(entity instanceof Player player) || getUseDuration(trident) - timeLeft < 10 || level.f_46443_) return;
        trident.m_41721_(trident.m_41773_() + 1);
        ThrownTrident thrown = EntityType.TRIDENT.m_20615_(level);
        thrown.m_5602_(player);
        thrown.setPos(player.m_20185_(), player.m_20186_() + 1.52, player.m_20189_());
        thrown.shootFromRotation(player, player.m_146909_(), player.m_146908_(), 0.0f, 2.5f, 1.0f);
        if (player.m_150110_().f_35937_) thrown.f_36705_ = AbstractArrow.Pickup.CREATIVE_ONLY;
        level.m_7967_(thrown);
        if (!player.m_150110_().f_35937_) trident.m_41774_(1);
    }
}
