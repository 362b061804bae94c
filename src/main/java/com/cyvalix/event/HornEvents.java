/*
 * Grants the two effects only on the server side, only for a stack matching Items.f_220219_, and
 * only while "horn_blow" is positive. The event is not cancelled, so the item's normal use still
 * runs.
 */
package com.cyvalix.event;

import com.cyvalix.capability.ModCapabilities;
import com.cyvalix.capability.PlayerData;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.Items;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Battle Horn: right-clicking with a horn grants two level-I effects for 7 s and 10 s.
 */
public class HornEvents {

    @SubscribeEvent
    public void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        if (event.getSide().isClient()) return;
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        if (!event.getItemStack().m_150930_(Items.f_220219_)) return;
        PlayerData data = ModCapabilities.get(sp);
        if (data == null) return;
        if (HextechEvents.effect(data, "horn_blow") <= 0) return;

        sp.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 140, 0)); // 7 s
        // 200 ticks is 10 s at 20 ticks per second, and amplifier 0 is level I.
        sp.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 200, 0));
    }
}
