// Stand-in for Iron's Spellbooks' io.redspace.ironsspellbooks.api.events.SpellDamageEvent, written from this mod's calls.
package io.redspace.ironsspellbooks.api.events;

import io.redspace.ironsspellbooks.damage.SpellDamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.eventbus.api.Event;

/**
 * Not cancelable in this stub; Iron's Spellbooks marks this event cancelable, and cancelling it
 * there stops the damage.
 */
public class SpellDamageEvent extends Event {
    private final LivingEntity target;
    private final SpellDamageSource spellDamageSource;
    private float amount;

    public SpellDamageEvent(LivingEntity target, float amount, SpellDamageSource spellDamageSource) {
        this.target = target;
        this.spellDamageSource = spellDamageSource;
        this.amount = amount;
    }

    public LivingEntity getEntity() {
        return target;
    }

    public SpellDamageSource getSpellDamageSource() {
        return spellDamageSource;
    }

    public float getAmount() {
        return amount;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }
}
