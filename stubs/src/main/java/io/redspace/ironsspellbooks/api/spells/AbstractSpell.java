// Stand-in for Iron's Spellbooks' io.redspace.ironsspellbooks.api.spells.AbstractSpell, written from this mod's calls.
package io.redspace.ironsspellbooks.api.spells;

public abstract class AbstractSpell {
    public abstract SchoolType getSchoolType();
}
