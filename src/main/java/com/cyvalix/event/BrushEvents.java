package com.cyvalix.event;

import com.cyvalix.capability.ModCapabilities;
import com.cyvalix.capability.PlayerData;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.UseAnim;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * brush_quick: speeds up brushing.
 *
 * The effect value is accumulated per player on every use tick; each whole unit of the
 * accumulated value removes one tick from the remaining use duration of the brush.
 * The accumulator is reset whenever the player starts using an item.
 */
public class BrushEvents {

    /**
     * Holds only the fractional speed left over between ticks, per player UUID.
     */
    private static final Map<UUID, Double> BRUSH_ACC = new HashMap<>();

    @SubscribeEvent
    public void onUseStart(LivingEntityUseItemEvent.Start event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        // Any item use clears the remainder, so a fraction from an earlier brush never carries
        // into a new one.
        BRUSH_ACC.remove(sp.m_20148_());
    }

    @SubscribeEvent
    public void onUseTick(LivingEntityUseItemEvent.Tick event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        // Applies only to items whose use animation is the brush animation.
        if (event.getItem().m_41780_() != UseAnim.BRUSH) return;

        PlayerData data = ModCapabilities.get(sp);
        if (data == null) return;
        double speed = HextechEvents.effect(data, "brush_quick");
        if (speed <= 0) return;

        // With speed 0.4 the ticks run 0.4, 0.8, then 1.2, which removes one tick and keeps 0.2.
        // With speed 2.5 the first tick removes 2 and keeps 0.5.
        double acc = BRUSH_ACC.getOrDefault(sp.m_20148_(), 0.0) + speed;
        int extra = (int) Math.floor(acc);
        if (extra > 0) {
            // Shave ticks off the live use countdown, down to 1: the use finishes only when its own
            // decrement reaches exactly 0.
            event.setDuration(Math.max(1, event.getDuration() - extra));
            // Keeps only the fraction, so the remainder stays below 1.
            acc -= extra;
        }
        BRUSH_ACC.put(sp.m_20148_(), acc);
    }

    @SubscribeEvent
    public void onFinish(LivingEntityUseItemEvent.Finish event) {
        // class_brush_extra: 20% chance to restore one point of durability after brushing.
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        // Only finished brush uses can restore durability.
        if (event.getItem().m_41780_() != UseAnim.BRUSH) return;
        PlayerData data = ModCapabilities.get(sp);
        if (data == null || HextechEvents.effect(data, "class_brush_extra") <= 0) return;
        // getItem() is a copy; the result stack is the one the player keeps.
        ItemStack st = event.getResultStack();
        if (st.m_41619_() || !st.isDamaged()) return;
        // A roll below 0.2 succeeds about one use in five. Damage is clamped so it never goes
        // below 0.
        if (sp.m_217043_().m_188501_() < 0.2f) st.m_41721_(Math.max(0, st.m_41773_() - 1));
    }
}
