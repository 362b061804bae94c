/*
 * Gives a player bonuses from two effects, reading each amount through HextechEvents.effect from
 * the player's PlayerData. At the end of each server-side player tick, a fixed-UUID MULTIPLY_BASE
 * modifier is added to or removed from the Attributes.f_22279_ attribute, so it is present only
 * while "dash" is positive and m_20142_ holds. When such a player deals damage while m_20142_
 * holds, the damage is scaled by 1 plus "dash_strike".
 */
package com.cyvalix.event;

import com.cyvalix.capability.ModCapabilities;
import com.cyvalix.capability.PlayerData;

import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class DashEvents {

    /**
     * The fixed UUID lets later ticks find and remove the same modifier, and it keeps repeated
     * adds from stacking.
     */
    private static final UUID DASH_MOD_UUID = UUID.fromString("7c1f5a2e-3b4d-4e6f-9a8b-0c1d2e3f4a5b");
    private static final String DASH_MOD_NAME = "HexDash";

    @SubscribeEvent
    public void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer sp)) return;

        AttributeInstance spd = sp.m_21051_(Attributes.f_22279_);
        if (spd == null) return;

        PlayerData data = ModCapabilities.get(sp);
        double dash = data == null ? 0.0 : HextechEvents.effect(data, "dash");
        boolean want = dash > 0.0 && sp.m_20142_();
        boolean has = spd.m_22111_(DASH_MOD_UUID) != null;

        if (want && !has) {
            // The amount is fixed when added, so a changed dash value only applies after removal
            // and re-adding. For example, 0.2 on a base of 0.1 adds 0.02.
            spd.m_22118_(new AttributeModifier(DASH_MOD_UUID, DASH_MOD_NAME, dash, AttributeModifier.Operation.MULTIPLY_BASE));
        } else if (!want && has) {
            spd.m_22120_(DASH_MOD_UUID);
        }
    }

    @SubscribeEvent
    public void onHurt(LivingHurtEvent event) {
        if (!(event.getSource().m_7639_() instanceof ServerPlayer sp)) return;
        if (!sp.m_20142_()) return;

        PlayerData data = ModCapabilities.get(sp);
        if (data == null) return;
        double strike = HextechEvents.effect(data, "dash_strike");
        if (strike > 0) {
            // A strike of 0.5 turns 4 damage into 6.
            event.setAmount(event.getAmount() * (float) (1 + strike));
        }
    }
}
