// Stand-in for Minecraft 1.20.1's net.minecraft.world.item.ProjectileWeaponItem, written from this mod's calls.
package net.minecraft.world.item;

import java.util.function.Predicate;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;

public abstract class ProjectileWeaponItem extends Item {
    /**
     * Matches only the one item f_42412_; Minecraft's predicate tests the arrows item tag.
     */
    public static final Predicate<ItemStack> f_43005_ = stack -> stack.m_150930_(Items.f_42412_);

    public ProjectileWeaponItem(Properties properties) {
        super(properties);
    }

    public static ItemStack m_43010_(LivingEntity entity, Predicate<ItemStack> predicate) {
        if (predicate.test(entity.m_21120_(InteractionHand.OFF_HAND))) return entity.m_21120_(InteractionHand.OFF_HAND);
        if (predicate.test(entity.m_21120_(InteractionHand.MAIN_HAND))) return entity.m_21120_(InteractionHand.MAIN_HAND);
        return ItemStack.f_41583_;
    }
}
