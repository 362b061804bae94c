package com.cyvalix.event;

import com.cyvalix.capability.ModCapabilities;
import com.cyvalix.capability.PlayerData;
import com.cyvalix.link.StorageLink;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Furnace Swiftness executor: when an item is smelted, give extra copies.
 * Below 1.0 the effect is the chance of one extra copy; from 1.0 up, floor(effect)
 * extra copies are given. Each extra copy is piped through the storage link too.
 */
public class FurnaceEvents {

    @SubscribeEvent
    public void onItemSmelted(PlayerEvent.ItemSmeltedEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;

        PlayerData data = ModCapabilities.get(sp);
        if (data == null) return;

        double fs = HextechEvents.effect(data, "furnace_swift");
        // Amounts below 1.0 are a chance: the line below returns unless the roll is under fs, so
        // 0.4 gives the bonus 40% of the time.
        if (fs <= 0) return;

        // below 1.0 the bonus is only granted with probability fs
        if (fs < 1.0 && sp.m_217043_().m_188500_() >= fs) return;

        ItemStack original = event.getSmelting();
        // An empty result gives nothing, even though the roll has already been made.
        if (original.m_41619_()) return;

        // fs 0.4 gives 1 copy when the roll passes; 1.0 and 1.9 give 1, and 2.5 gives 2. The max
        // makes sub-1 amounts that pass the roll still give one copy.
        int copies = Math.max(1, (int) Math.floor(fs));
        for (int i = 0; i < copies; i++) {
            ItemStack extraRemain = StorageLink.insert(sp, original.m_41777_());
            // Anything the storage link could not take goes to the player instead.
            if (!extraRemain.m_41619_()) {
                sp.m_36176_(extraRemain, false);
            }
        }
    }
}
