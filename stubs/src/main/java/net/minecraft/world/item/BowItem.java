// Stand-in for Minecraft 1.20.1's net.minecraft.world.item.BowItem, written from this mod's calls.
package net.minecraft.world.item;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.level.Level;

public class BowItem extends ProjectileWeaponItem {
    public BowItem(Properties properties) {
        super(properties);
    }

    @Override
    public UseAnim m_6164_(ItemStack stack) {
        return UseAnim.BOW;
    }

    /** Right-click: a player with arrows (or in creative) starts drawing. */
    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack bow = player.m_21120_(hand);
        if (player.m_6298_(bow).m_41619_()) return new InteractionResultHolder<>(InteractionResult.FAIL, bow);
        player.startUsingItem(hand);
        return new InteractionResultHolder<>(InteractionResult.CONSUME, bow);
    }

    @Override
    public int getUseDuration(ItemStack stack) {
        return 72000;
    }

    /** The draw's power: 20 ticks or more is full power (1). */
    public static float getPowerForTime(int ticks) {
        float f = ticks / 20.0f;
        f = (f * f + f * 2.0f) / 3.0f;
        return Math.min(f, 1.0f);
    }

    /**
     * Letting go shoots, as Minecraft's bow does: power from the ticks drawn (nothing under 0.1), an
     * arrow from the eyes along the view at 3 × power, critical at full power, picked up only in
     * survival; it joins the level, then one arrow is used up outside creative and the bow wears by 1.
     * A bow with Infinity uses up no plain arrow, whose arrow is then picked up in creative only.
     */
    @Override
    public void releaseUsing(ItemStack bow, Level level, LivingEntity entity, int timeLeft) {
        if (!(entity instanceof Player player)) return;
        ItemStack ammo = player.m_6298_(bow);
        boolean free = player.m_150110_().f_35937_ || (ammo.m_150930_(Items.f_42412_) && infinity(bow));
        float power = getPowerForTime(getUseDuration(bow) - timeLeft);
        if (ammo.m_41619_() || power < 0.1f || level.f_46443_) return;
        AbstractArrow arrow = EntityType.ARROW.m_20615_(level);
        arrow.m_5602_(player);
        arrow.setPos(player.m_20185_(), player.m_20186_() + 1.52, player.m_20189_());
        arrow.f_36705_ = free ? AbstractArrow.Pickup.CREATIVE_ONLY : AbstractArrow.Pickup.ALLOWED;
        arrow.shootFromRotation(player, player.m_146909_(), player.m_146908_(), 0.0f, power * 3.0f, 1.0f);
        if (power == 1.0f) arrow.m_36762_(true);
        if (bow.m_41763_()) bow.m_41721_(bow.m_41773_() + 1);
        level.m_7967_(arrow);
        if (!free) ammo.m_41774_(1);
    }

    /** Whether the bow's Enchantments list holds Infinity. */
    private static boolean infinity(ItemStack bow) {
        if (!bow.m_41782_()) return false;
        net.minecraft.nbt.ListTag list = bow.m_41783_().m_128437_("Enchantments", 10);
        for (int i = 0; i < list.size(); i++) {
            net.minecraft.nbt.CompoundTag e = (net.minecraft.nbt.CompoundTag) list.get(i);
            if (e.m_128461_("id").equals("minecraft:infinity") && e.m_128451_("lvl") > 0) return true;
        }
        return false;
    }
}
