// Stand-in for Minecraft 1.20.1 / Forge 47 (io.redspace.ironsspellbooks.api.events.SpellDamageEvent), written from this mod's calls.
package io.redspace.ironsspellbooks.api.events;

public class SpellDamageEvent extends net.minecraftforge.eventbus.api.Event {
}
