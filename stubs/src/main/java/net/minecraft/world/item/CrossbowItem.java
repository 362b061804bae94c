// Stand-in for Minecraft 1.20.1's net.minecraft.world.item.CrossbowItem, written from this mod's calls.
package net.minecraft.world.item;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class CrossbowItem extends ProjectileWeaponItem {
    public CrossbowItem(Properties properties) {
        super(properties);
    }

    @Override
    public UseAnim m_6164_(ItemStack stack) {
        return UseAnim.CROSSBOW;
    }

    /** Right-click with ammo: starts charging (the 25-tick charge plus 3; loading happens on release). */
    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack crossbow = player.m_21120_(hand);
        if (player.m_6298_(crossbow).m_41619_()) return new InteractionResultHolder<>(InteractionResult.FAIL, crossbow);
        player.startUsingItem(hand);
        return new InteractionResultHolder<>(InteractionResult.CONSUME, crossbow);
    }

    @Override
    public int getUseDuration(ItemStack stack) {
        return 28;
    }
}
