// Stand-in for Minecraft 1.20.1 / Forge 47 (io.redspace.ironsspellbooks.api.spells.AbstractSpell), written from this mod's calls.
package io.redspace.ironsspellbooks.api.spells;

public abstract class AbstractSpell {
}
