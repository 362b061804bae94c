/*
 * Every server tick, adds a push along the facing of the boat a player rides, sized by the
 * boat_swift effect.
 */
package com.cyvalix.event;

import com.cyvalix.capability.ModCapabilities;
import com.cyvalix.capability.PlayerData;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * boat_swift — faster boat travel. Each tick nudges the boat the player rides
 * forward, scaled by the tier's boost, so boats feel swifter.
 */
public class BoatEvents {

    @SubscribeEvent
    public void onPlayerTick(net.minecraftforge.event.TickEvent.PlayerTickEvent event) {
        if (event.phase != net.minecraftforge.event.TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer sp)) return;
        if (!(sp.m_20202_() instanceof Boat boat)) return;
        PlayerData data = ModCapabilities.get(sp);
        if (data == null) return;
        double boost = HextechEvents.effect(data, "boat_swift");
        if (boost <= 0) return;

        var look = boat.m_20154_();
        var horizontal = new net.minecraft.world.phys.Vec3(look.f_82479_, 0, look.f_82481_);
        // A facing with no horizontal part cannot be normalised, so the push is skipped.
        if (horizontal.m_82556_() <= 1.0E-6) return;
        var delta = boat.m_20184_();
        // For example, a boost of 2.0 adds 0.3 along the facing each tick.
        double add = boost * 0.15;
        // The push adds to the current motion, and the y motion is unchanged because the
        // direction's y was zeroed.
        boat.m_20256_(delta.m_82549_(horizontal.m_82541_().m_82490_(add)));
    }
}
