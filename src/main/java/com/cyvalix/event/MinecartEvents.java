package com.cyvalix.event;

import com.cyvalix.capability.ModCapabilities;
import com.cyvalix.capability.PlayerData;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.vehicle.AbstractMinecart;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Cart Swift: a minecart the player is riding accelerates each tick
 * along its current horizontal direction.
 */
public class MinecartEvents {

    @SubscribeEvent
    public void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer sp)) return;

        // Only the entity the player rides directly is checked, so other vehicles are ignored.
        if (!(sp.m_20202_() instanceof AbstractMinecart cart)) return;

        PlayerData data = ModCapabilities.get(sp);
        if (data == null) return;
        double boost = HextechEvents.effect(data, "cart_swift");
        if (boost <= 0) return;

        // push along the current horizontal direction; a standing cart is left alone
        Vec3 delta = cart.m_20184_();
        Vec3 horizontal = new Vec3(delta.f_82479_, 0, delta.f_82481_);
        // A near-zero horizontal velocity counts as standing, and it has no direction to
        // normalise.
        if (horizontal.m_82556_() <= 1e-6) return;
        // The push is boost * 0.1 along the unit horizontal direction, and vertical velocity is
        // left unchanged. A boost of 0.5 adds 0.05 per tick.
        cart.m_20256_(delta.m_82549_(horizontal.m_82541_().m_82490_(boost * 0.1)));
    }
}
