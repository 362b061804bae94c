package com.cyvalix.event;

import com.cyvalix.capability.ModCapabilities;
import com.cyvalix.capability.PlayerData;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Gliding Swift: while gliding, nudge velocity along the look direction
 * scaled by the effect amount.
 */
public class ElytraEvents {

    @SubscribeEvent
    public void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer sp)) return;
        if (!sp.m_21255_()) return;

        PlayerData data = ModCapabilities.get(sp);
        if (data == null) return;
        double boost = HextechEvents.effect(data, "elytra_swift");
        if (boost <= 0) return;

        // small forward push each tick, accumulating over a glide
        Vec3 look = sp.m_20154_();
        Vec3 delta = sp.m_20184_();
        // Adds boost * 0.1 of the look vector to the velocity every tick. With boost 1.0 that is
        // 0.1 per tick, and it keeps adding for the whole glide.
        sp.m_20256_(delta.m_82549_(look.m_82490_(boost * 0.1)));
        // hurtMarked: only then is the server's change of motion sent to the player's client.
        sp.f_19864_ = true;
    }
}
