package com.cyvalix.event;

import com.cyvalix.capability.ModCapabilities;
import com.cyvalix.capability.PlayerData;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.living.BabyEntitySpawnEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * breed_swift — bred animals mature faster. On BabyEntitySpawnEvent the child's negative
 * age (the ticks left until it grows up) is halved.
 */
public class BreedEvents {

    @SubscribeEvent
    public void onBabyEntitySpawn(BabyEntitySpawnEvent event) {
        net.minecraft.world.entity.player.Player breeder = event.getCausedByPlayer();
        // Breeding with no causing player fails this check and is left unchanged.
        if (!(breeder instanceof ServerPlayer sp)) return;
        PlayerData data = ModCapabilities.get(sp);
        if (data == null) return;
        if (HextechEvents.effect(data, "breed_swift") <= 0) return;

        if (event.getChild() == null) return;
        // Newly-spawned child has age = -(growth ticks). Cut it in half.
        int age = event.getChild().m_146764_();
        // Integer division rounds toward zero, so -24000 becomes -12000 and -1 becomes 0.
        // Non-negative ages are untouched.
        if (age < 0) {
            event.getChild().m_146762_(age / 2);
        }
    }
}
