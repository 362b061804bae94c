// Stand-in for Iron's Spellbooks' io.redspace.ironsspellbooks.api.events.SpellHealEvent, written from this mod's calls.
package io.redspace.ironsspellbooks.api.events;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.eventbus.api.Event;

public class SpellHealEvent extends Event {
    private final LivingEntity castingEntity;
    private final LivingEntity targetEntity;
    private final float healAmount;

    public SpellHealEvent(LivingEntity castingEntity, LivingEntity targetEntity, float healAmount) {
        this.castingEntity = castingEntity;
        this.targetEntity = targetEntity;
        this.healAmount = healAmount;
    }

    public LivingEntity getEntity() {
        return castingEntity;
    }

    public LivingEntity getTargetEntity() {
        return targetEntity;
    }

    public float getHealAmount() {
        return healAmount;
    }
}
