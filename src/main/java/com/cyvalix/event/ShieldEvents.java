/*
 * When a server player blocks with a shield, reads three shield values in one batch lookup and
 * applies each value that is above zero, independently of the other two.
 */
package com.cyvalix.event;

import com.cyvalix.capability.ModCapabilities;
import com.cyvalix.capability.PlayerData;

import java.util.List;
import java.util.Map;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.ShieldBlockEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/** Shield path: on a block, each earned shield branch fires — guard (the
 *  shield never takes durability damage), counter (brief Strength), and
 *  daze (Weakness on the attacker). */
public class ShieldEvents {

    @SubscribeEvent
    public void onShieldBlock(ShieldBlockEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer sp) || sp.m_9236_().m_5776_()) return;
        PlayerData data = ModCapabilities.get(sp);
        if (data == null) return;
        // The returned map must hold all three keys: get returns null for a missing key, and
        // unboxing that null in the comparisons below would throw.
        Map<String, Double> v = HextechEvents.effectBatch(data,
                List.of("shield_guard", "shield_counter", "shield_daze"));
        if (v.get("shield_guard") > 0) {
            event.setShieldTakesDamage(false);
        }
        if (v.get("shield_counter") > 0) {
            sp.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 100, 0));
        }
        // Applies only when the damage source yields a LivingEntity, so a block with no attacking
        // entity skips this branch.
        if (v.get("shield_daze") > 0
                && event.getDamageSource().m_7639_() instanceof LivingEntity attacker) {
            attacker.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 100, 0));
        }
    }
}
