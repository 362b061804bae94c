/*
 * When a server player whose sleep_heal value is above zero wakes up, heals them by the amount
 * m_21233_ returns and gives them two effects.
 */
package com.cyvalix.event;

import com.cyvalix.capability.ModCapabilities;
import com.cyvalix.capability.PlayerData;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraftforge.event.entity.player.PlayerWakeUpEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/** Sleep path: waking up mends the body — heal to full and grant brief
 *  Regeneration and Resistance. */
public class SleepEvents {

    @SubscribeEvent
    public void onWakeUp(PlayerWakeUpEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        PlayerData data = ModCapabilities.get(sp); if (data == null) return;
        if (HextechEvents.effect(data, "sleep_heal") <= 0) return;
        sp.m_5634_(sp.m_21233_());
        // Both effects use amplifier 0 for 200 ticks, which is ten seconds at the normal tick
        // rate.
        sp.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 200, 0));
        sp.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 200, 0));
    }
}
