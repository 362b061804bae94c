package com.cyvalix.event;

import com.cyvalix.capability.ModCapabilities;
import com.cyvalix.capability.PlayerData;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.CrossbowItem;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * crossbow_quick: speeds up crossbow charging.
 *
 * The effect value is accumulated per player on every use tick; each whole unit of the
 * accumulated value removes one tick from the remaining use duration of the crossbow.
 * The accumulator is reset whenever the player starts using an item.
 */
public class CrossbowEvents {

    /**
     * Holds only the fractional charge speed carried between ticks, per player UUID.
     */
    private static final Map<UUID, Double> CHARGE_ACC = new HashMap<>();

    @SubscribeEvent
    public void onUseStart(LivingEntityUseItemEvent.Start event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        // Any item use clears the remainder, so leftover fractions never carry into a new charge.
        CHARGE_ACC.remove(sp.m_20148_());
    }

    @SubscribeEvent
    public void onUseTick(LivingEntityUseItemEvent.Tick event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        // Only crossbow items are sped up.
        if (!(event.getItem().m_41720_() instanceof CrossbowItem)) return;

        PlayerData data = ModCapabilities.get(sp);
        if (data == null) return;
        double quick = HextechEvents.effect(data, "crossbow_quick");
        if (quick <= 0) return;

        // With quick 0.5 every second tick removes one tick. With quick 1.5 the ticks remove 1,
        // then 2, then 1, and so on.
        double acc = CHARGE_ACC.getOrDefault(sp.m_20148_(), 0.0) + quick;
        int extra = (int) Math.floor(acc);
        if (extra > 0) {
            event.setDuration(Math.max(0, event.getDuration() - extra));
            // Keeps only the fraction below 1 for the next tick.
            acc -= extra;
        }
        CHARGE_ACC.put(sp.m_20148_(), acc);
    }
}
