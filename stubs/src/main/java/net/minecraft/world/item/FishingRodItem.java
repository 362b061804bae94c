// Stand-in for Minecraft 1.20.1's net.minecraft.world.item.FishingRodItem, written for the fishing flow.
package net.minecraft.world.item;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.level.Level;

public class FishingRodItem extends Item {
    public FishingRodItem(Properties properties) {
        super(properties);
    }

    /** Right-click: casts a hook, or reels the cast one in and takes the damage it reports. */
    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack rod = player.m_21120_(hand);
        if (level.f_46443_) return InteractionResultHolder.m_19092_(rod, true);
        if (player.fishing != null) {
            int damage = player.fishing.retrieve(rod);
            if (damage > 0 && !player.m_150110_().f_35937_) {
                rod.m_41721_(rod.m_41773_() + damage);
                if (rod.m_41773_() >= rod.m_41776_()) rod.m_41774_(1);
            }
        } else {
            level.m_7967_(new FishingHook(player, level));
        }
        return InteractionResultHolder.m_19092_(rod, false);
    }
}
