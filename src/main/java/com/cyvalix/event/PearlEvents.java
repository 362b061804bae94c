package com.cyvalix.event;

import com.cyvalix.capability.ModCapabilities;
import com.cyvalix.capability.PlayerData;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.projectile.ThrownEnderpearl;
import net.minecraft.world.item.Items;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityTeleportEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Pearl Safety: for players with the effect, ender pearls get a shorter cooldown
 * and the landing teleport deals no damage.
 */
public class PearlEvents {

    @SubscribeEvent
    public void onPearlJoin(EntityJoinLevelEvent event) {
        if (event.getLevel().m_5776_()) return;
        if (!(event.getEntity() instanceof ThrownEnderpearl pearl)) return;
        // Only pearls whose m_19749_ is a server player are handled.
        if (!(pearl.m_19749_() instanceof ServerPlayer sp)) return;

        PlayerData data = ModCapabilities.get(sp);
        if (data == null) return;
        if (HextechEvents.effect(data, "pearl_safe") <= 0) return;

        // replace the item cooldown with a 10-tick one
        sp.m_36335_().m_41527_(Items.f_42584_);
        sp.m_36335_().m_41524_(Items.f_42584_, 10);
    }

    @SubscribeEvent
    public void onPearlLand(EntityTeleportEvent.EnderPearl event) {
        ServerPlayer sp = event.getPlayer();
        PlayerData data = ModCapabilities.get(sp);
        if (data == null) return;
        if (HextechEvents.effect(data, "pearl_safe") <= 0) return;

        // Only the damage is set to zero; the teleport itself goes ahead.
        event.setAttackDamage(0);
    }
}
