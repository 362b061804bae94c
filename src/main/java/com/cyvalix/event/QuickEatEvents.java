package com.cyvalix.event;

import com.cyvalix.capability.ModCapabilities;
import com.cyvalix.capability.PlayerData;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.UseAnim;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Quick Eat: eating and drinking finish faster. Each use tick adds the effect amount
 * to a per-player accumulator and whole ticks are taken off the remaining duration,
 * so an amount of 1.0 halves the use time.
 */
public class QuickEatEvents {

    /** Fractional extra ticks carried over between use ticks; reset on use start. */
    private static final Map<UUID, Double> EAT_ACC = new HashMap<>();

    @SubscribeEvent
    public void onUseStart(LivingEntityUseItemEvent.Start event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        // Clearing on start stops a fraction left from an earlier use from carrying into this one.
        EAT_ACC.remove(sp.m_20148_());
    }

    @SubscribeEvent
    public void onUseTick(LivingEntityUseItemEvent.Tick event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;

        UseAnim anim = event.getItem().m_41780_();
        // Items with other use animations keep their normal duration.
        if (anim != UseAnim.EAT && anim != UseAnim.DRINK) return;

        PlayerData data = ModCapabilities.get(sp);
        if (data == null) return;
        double speed = HextechEvents.effect(data, "quick_eat");
        if (speed <= 0) return;

        // With speed 0.4 the total runs 0.4, 0.8, then 1.2, which removes 1 tick and leaves 0.2.
        // With speed 2.5, the first tick removes 2 and leaves 0.5, and the next removes 3.
        double acc = EAT_ACC.getOrDefault(sp.m_20148_(), 0.0) + speed;
        int extra = (int) Math.floor(acc);
        if (extra > 0) {
            // Clamped at 1: the use finishes only when its own decrement reaches exactly 0.
            event.setDuration(Math.max(1, event.getDuration() - extra));
            acc -= extra;
        }
        // Stored even when no whole tick was removed, so the fraction builds up across ticks.
        EAT_ACC.put(sp.m_20148_(), acc);
    }
}
