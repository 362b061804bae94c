package com.cyvalix.event;

import com.cyvalix.capability.ModCapabilities;
import com.cyvalix.capability.PlayerData;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.AgeableMob;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.BabyEntitySpawnEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * breed_swift — bred animals mature faster. Minecraft makes the child a baby only after
 * BabyEntitySpawnEvent, so the child is marked there, and its negative age (the ticks left until
 * it grows up) is halved when it joins the level.
 */
public class BreedEvents {

    private static final String MARK = "HexBreedSwift";

    @SubscribeEvent
    public void onBabyEntitySpawn(BabyEntitySpawnEvent event) {
        // Breeding with no causing player fails this check and is left unchanged.
        if (!(event.getCausedByPlayer() instanceof ServerPlayer sp)) return;
        PlayerData data = ModCapabilities.get(sp);
        if (data == null) return;
        if (HextechEvents.effect(data, "breed_swift") <= 0) return;

        if (event.getChild() == null) return;
        event.getChild().getPersistentData().m_128379_(MARK, true);
    }

    @SubscribeEvent
    public void onChildJoin(EntityJoinLevelEvent event) {
        if (!(event.getEntity() instanceof AgeableMob child) || !child.getPersistentData().m_128471_(MARK)) return;
        child.getPersistentData().m_128473_(MARK);
        // Newly-spawned child has age = -(growth ticks). Cut it in half.
        int age = child.m_146764_();
        // Integer division rounds toward zero, so -24000 becomes -12000 and -1 becomes 0.
        // Non-negative ages are untouched.
        if (age < 0) {
            child.m_146762_(age / 2);
        }
    }
}
