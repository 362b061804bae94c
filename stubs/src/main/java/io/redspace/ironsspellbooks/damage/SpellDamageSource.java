// Stand-in for Iron's Spellbooks' io.redspace.ironsspellbooks.damage.SpellDamageSource, written from this mod's calls.
package io.redspace.ironsspellbooks.damage;

import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;

public class SpellDamageSource extends DamageSource {
    private final AbstractSpell spell;

    protected SpellDamageSource(Entity directEntity, Entity causingEntity, AbstractSpell spell) {
        super(damageTypeOf(spell), directEntity, causingEntity);
        this.spell = spell;
    }

    public static SpellDamageSource source(Entity attacker, AbstractSpell spell) {
        return new SpellDamageSource(attacker, attacker, spell);
    }

    public AbstractSpell spell() {
        return spell;
    }

    /**
     * Builds the type from the school id, e.g. irons_spellbooks:fire gives
     * irons_spellbooks:fire_magic, instead of using Iron's Spellbooks' registered school damage
     * type.
     */
    private static DamageType damageTypeOf(AbstractSpell spell) {
        ResourceLocation school = spell == null || spell.getSchoolType() == null ? null : spell.getSchoolType().getId();
        if (school == null) return DamageType.MAGIC;
        String name = school.m_135815_() + "_magic";
        return new DamageType(new ResourceLocation(school.m_135827_(), name), name);
    }
}
