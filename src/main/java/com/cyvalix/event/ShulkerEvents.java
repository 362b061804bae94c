package com.cyvalix.event;

import com.cyvalix.capability.ModCapabilities;
import com.cyvalix.capability.PlayerData;
import com.cyvalix.link.StorageLink;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.ShulkerBoxBlock;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/** Shulker path: shulker boxes dropped as items near the player are moved
 *  straight into the player's storage. The item entity keeps whatever did
 *  not fit, or is removed entirely if all fits. */
public class ShulkerEvents {

    @SubscribeEvent
    public void onEntityJoinLevel(EntityJoinLevelEvent event) {
        // Runs on the server level only; client levels return here.
        if (event.getLevel().f_46443_) return;
        if (!(event.getEntity() instanceof ItemEntity itemEntity)) return;
        ItemStack stack = itemEntity.m_32055_();
        if (!(stack.m_41720_() instanceof BlockItem blockItem)
                || !(blockItem.m_40614_() instanceof ShulkerBoxBlock)) return;
        // Find the nearest server player within 4 blocks of the dropped item.
        Player nearest = event.getLevel().m_5788_(
                itemEntity.m_20185_(), itemEntity.m_20186_(), itemEntity.m_20189_(),
                4.0, e -> e instanceof ServerPlayer);
        // The filter admits only server players, so finding nobody within 4 blocks returns here.
        // Any shulker item qualifies, whoever dropped it.
        if (!(nearest instanceof ServerPlayer sp)) return;

        PlayerData data = ModCapabilities.get(sp);
        if (data == null || HextechEvents.effect(data, "shulker_carry") <= 0) return;

        ItemStack copy = stack.m_41777_();
        // The count is taken before insert so a partial fit can be told from none: 1 box in and 1
        // left over means nothing fitted.
        int originalCount = copy.m_41613_();
        ItemStack remain = StorageLink.insert(sp, copy);
        if (remain.m_41619_()) {
            // Everything fitted, so the entity is removed and the event cancelled (Forge would still
            // add it) rather than leaving a second copy on the ground.
            itemEntity.m_146870_();
            event.setCanceled(true);
        } else if (remain.m_41613_() < originalCount) {
            itemEntity.m_32045_(remain);
        }
        // If nothing was inserted, the item entity is left untouched.
    }
}
