// Stand-in for Minecraft 1.20.1 / Forge 47 (io.redspace.ironsspellbooks.damage.SpellDamageSource), written from this mod's calls.
package io.redspace.ironsspellbooks.damage;

public class SpellDamageSource {
}
