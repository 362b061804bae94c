/*
 * Keeps two MULTIPLY_BASE modifiers on the player's m_275832_ entity in step with "mount_speed"
 * and "mount_health" at the end of each server player tick. It strips both modifiers when the
 * entity is dismounted, and scales damage the player deals while m_20159_ holds. The two fixed
 * UUIDs are the only link between the add in syncModifier and the removals in syncModifier and
 * removeIfPresent.
 */
package com.cyvalix.event;

import com.cyvalix.capability.ModCapabilities;
import com.cyvalix.capability.PlayerData;

import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityMountEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Mount Bond: a mount you control gains extra speed and max-health scaled by the
 * effect amounts, and your attacks while riding deal more damage. Modifiers are
 * removed when the amount drops to 0 or on dismount.
 */
public class MountEvents {

    /**
     * Fixed UUIDs let the tick handler and the dismount handler find the same modifier on any
     * mount across ticks.
     */
    private static final UUID SPEED_UUID = UUID.fromString("d4e5f6a7-1234-4b5c-9d8e-7f6a5b4c3d2e");
    private static final UUID HEALTH_UUID = UUID.fromString("e5f6a7b8-2345-4c6d-ae9f-8a7b6c5d4e3f");

    @SubscribeEvent
    public void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer sp)) return;

        // If the entity is not a LivingEntity, nothing changes, so a previous mount only loses its
        // modifiers through onDismount.
        if (!(sp.m_275832_() instanceof LivingEntity mount)) return;

        PlayerData data = ModCapabilities.get(sp);
        double speed = data == null ? 0.0 : HextechEvents.effect(data, "mount_speed");
        double health = data == null ? 0.0 : HextechEvents.effect(data, "mount_health");

        syncModifier(mount, Attributes.f_22279_, SPEED_UUID, "HexMountSpeed", speed);
        // Read before the health sync so that the difference equals the added max. For example,
        // m_21233_ going from 20 to 30 with health 0.5 lifts m_21223_ from 15 to 25.
        float maxBefore = mount.m_21233_();
        boolean healthAdded = syncModifier(mount, Attributes.f_22276_, HEALTH_UUID, "HexMountHealth", health);
        // heal up the newly-added max health on the tick it first appears
        if (healthAdded) mount.m_21153_(mount.m_21223_() + mount.m_21233_() - maxBefore);
    }

    /** Add or remove modifier when amount changes; returns true if ADDED this call. */
    private static boolean syncModifier(LivingEntity mount, Attribute attr, UUID uuid, String name, double amount) {
        AttributeInstance inst = mount.m_21051_(attr);
        if (inst == null) return false;
        boolean has = inst.m_22111_(uuid) != null;
        // A modifier already present is left as is, so a changed amount only takes effect after it
        // is removed. Returning true only on the adding call makes the heal run once.
        if (amount > 0 && !has) {
            inst.m_22118_(new AttributeModifier(uuid, name, amount, AttributeModifier.Operation.MULTIPLY_BASE));
            return true;
        } else if (amount <= 0 && has) {
            inst.m_22120_(uuid);
        }
        return false;
    }

    @SubscribeEvent
    public void onDismount(EntityMountEvent event) {
        // The event fires for mounting too, and only dismounts should strip the modifiers.
        if (!event.isDismounting()) return;
        if (!(event.getEntityBeingMounted() instanceof LivingEntity mount)) return;

        removeIfPresent(mount, Attributes.f_22279_, SPEED_UUID);
        removeIfPresent(mount, Attributes.f_22276_, HEALTH_UUID);
    }

    private static void removeIfPresent(LivingEntity mount, Attribute attr, UUID uuid) {
        AttributeInstance inst = mount.m_21051_(attr);
        if (inst != null && inst.m_22111_(uuid) != null) inst.m_22120_(uuid);
    }

    @SubscribeEvent
    public void onHurt(LivingHurtEvent event) {
        if (!(event.getSource().m_7639_() instanceof ServerPlayer sp)) return;
        if (!sp.m_20159_()) return;

        PlayerData data = ModCapabilities.get(sp);
        if (data == null) return;
        double atk = HextechEvents.effect(data, "mount_attack");
        if (atk > 0) {
            // An atk of 0.25 turns 8 damage into 10.
            event.setAmount(event.getAmount() * (float) (1 + atk));
        }
    }
}
