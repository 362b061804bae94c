package com.cyvalix.event;

import com.cyvalix.capability.ModCapabilities;
import com.cyvalix.capability.PlayerData;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.event.entity.player.FillBucketEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * bucket_safe: filling a bucket with lava extinguishes the player and grants a short
 * Fire Resistance.
 */
public class BucketEvents {

    @SubscribeEvent
    public void onFillBucket(FillBucketEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        PlayerData data = ModCapabilities.get(sp);
        // A player without the capability or without bucket_safe is left untouched.
        if (data == null || HextechEvents.effect(data, "bucket_safe") <= 0) return;

        // Lava counts either when the resulting bucket is a lava bucket or when the targeted block
        // is lava. Forge leaves the filled bucket null until a handler sets one.
        boolean lava = event.getFilledBucket() != null && event.getFilledBucket().m_150930_(Items.LAVA_BUCKET);
        if (!lava && event.getTarget() instanceof BlockHitResult bhr) {
            lava = event.getLevel().m_8055_(bhr.getBlockPos()).m_60713_(Blocks.LAVA);
        }
        if (!lava) return;

        sp.clearFire();
        // 200 ticks is 10 s of Fire Resistance I.
        sp.m_7292_(new MobEffectInstance(MobEffects.f_19607_, 200, 0));
    }
}
