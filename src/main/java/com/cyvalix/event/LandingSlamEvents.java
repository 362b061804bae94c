package com.cyvalix.event;

import com.cyvalix.capability.ModCapabilities;
import com.cyvalix.capability.PlayerData;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Landing Impact: a fall of at least 3 blocks sends out a shockwave around the landing
 * point that damages and knocks back nearby living entities.
 */
public class LandingSlamEvents {

    @SubscribeEvent
    public void onFall(LivingFallEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        PlayerData data = ModCapabilities.get(sp);
        if (data == null) return;
        double power = HextechEvents.effect(data, "landing_slam");
        if (power <= 0) return;
        // This check runs after the effect lookup; falls under 3 blocks do nothing whatever the
        // power.
        if (event.getDistance() < 3.0F) return; // only impactful falls

        // shockwave: damage and knock back nearby living entities within ~3.5 blocks
        Level level = sp.m_9236_();
        // The area is the player's bounding box grown 3.5 sideways and 1 up and down, so it is a
        // box, not a radius.
        AABB area = sp.m_20191_().m_82377_(3.5, 1.0, 3.5);
        List<LivingEntity> nearby = level.m_6443_(
                LivingEntity.class, area, e -> e != sp);
        for (LivingEntity target : nearby) {
            // Damage equals power and does not scale with fall height: power 4 deals 4 to every
            // target, sourced from the player.
            target.m_6469_(sp.m_269291_().m_269075_(sp), (float) power);
            // radial knockback away from the landing point
            target.m_147240_(0.6,
                    sp.m_20185_() - target.m_20185_(),
                    sp.m_20189_() - target.m_20189_());
        }
    }
}
