package com.cyvalix.event;

import com.cyvalix.capability.ModCapabilities;
import com.cyvalix.capability.PlayerData;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * beacon_range — a bonus while in a beacon's field. Every 40 ticks, if the player holds
 * any ambient effect (as beacons apply), they get a short extra effect; with
 * class_beacon_wide it is stronger and a second effect is added.
 */
public class BeaconEvents {

    @SubscribeEvent
    public void onPlayerTick(net.minecraftforge.event.TickEvent.PlayerTickEvent event) {
        if (event.phase != net.minecraftforge.event.TickEvent.Phase.END) return;
        if (event.side.isClient() || !(event.player instanceof ServerPlayer sp)) return;
        // Runs every 40 ticks and grants 60-tick effects. The 20-tick overlap keeps the bonus
        // continuous while in range, and it lapses within about 3 seconds after leaving.
        if (sp.f_19797_ % 40 != 0) return;
        PlayerData data = ModCapabilities.get(sp);
        if (data == null) return;
        if (HextechEvents.effect(data, "beacon_range") <= 0) return;

        // The player counts as in beacon range if they hold an ambient effect,
        // which is how beacons apply theirs.
        boolean inBeaconField = false;
        // Any ambient effect counts, whatever applied it.
        for (net.minecraft.world.effect.MobEffectInstance inst : sp.m_21220_()) {
            if (inst.m_19571_()) { inBeaconField = true; break; }
        }
        if (!inBeaconField) return;

        // class_beacon_wide raises the amplifier and adds a second effect.
        int amp = HextechEvents.effect(data, "class_beacon_wide") > 0 ? 1 : 0;
        // Not ambient, so the bonus itself never counts as a beacon's effect at the next check.
        sp.m_7292_(new net.minecraft.world.effect.MobEffectInstance(
                net.minecraft.world.effect.MobEffects.f_19605_, 60, amp, false, false));
        if (amp > 0) {
            sp.m_7292_(new net.minecraft.world.effect.MobEffectInstance(
                    net.minecraft.world.effect.MobEffects.f_19617_, 60, 0, false, false));
        }
    }
}
