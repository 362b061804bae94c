/*
 * Every 40 ticks, a server player with a positive trim_boost who wears at least one trimmed armour
 * piece gets a 60-tick effect. Because the effect outlasts the interval, it is renewed before it
 * runs out.
 */
package com.cyvalix.event;

import com.cyvalix.capability.ModCapabilities;
import com.cyvalix.capability.PlayerData;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.armortrim.ArmorTrim;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/** Trim path: a player wearing any trimmed armour gains an armour-trim aura —
 *  a steady Resistance effect whose level scales with trim_boost. */
public class TrimEvents {

    @SubscribeEvent
    public void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || event.side.isClient()) return;
        if (!(event.player instanceof ServerPlayer sp)) return;
        if (sp.f_19797_ % 40 != 0) return;
        PlayerData data = ModCapabilities.get(sp); if (data == null) return;
        double tb = HextechEvents.effect(data, "trim_boost");
        if (tb <= 0) return;
        boolean trimmed = false;
        for (ItemStack armor : sp.m_6168_()) {
            if (ArmorTrim.m_266285_(sp.m_9236_().m_9598_(), armor).isPresent()) {
                trimmed = true;
                break;
            }
        }
        if (!trimmed) return;
        // Rounds trim_boost, subtracts one and clamps the result to 0..2. So 1.0 gives 0, 2.4
        // gives 1, 5.0 gives 2, and 0.3 rounds to 0 and is then clamped up to 0.
        int amp = Math.max(0, Math.min(2, (int) Math.round(tb) - 1));
        // The two booleans mark the effect as ambient and hide its particles.
        sp.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 60, amp, true, false));
    }
}
