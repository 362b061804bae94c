package com.cyvalix.event;

import com.cyvalix.capability.ModCapabilities;
import com.cyvalix.capability.PlayerData;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * axe_break — an attack disables a blocking player's shield, reusing the vanilla routine.
 *
 * Only fires when the attacked entity is a player who is currently blocking; the shield
 * is disabled through vanilla's Player#disableShield. The attacker's held item is not
 * checked, and no other effect is added.
 */
public class AxeBreakEvents {

    @SubscribeEvent
    public void onAttack(AttackEntityEvent event) {
        // The effect is read from the attacker, and only player attackers count.
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        PlayerData data = ModCapabilities.get(sp);
        if (data == null) return;
        if (HextechEvents.effect(data, "axe_break") <= 0) return;
        // Only player targets are affected. Non-player targets pass through untouched.
        if (event.getTarget() instanceof ServerPlayer target && target.m_21254_()) {
            target.m_36384_(true);
        }
    }
}
