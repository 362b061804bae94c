// Stand-in for Minecraft 1.20.1 / Forge 47 (io.redspace.ironsspellbooks.api.events.SpellCooldownAddedEvent), written from this mod's calls.
package io.redspace.ironsspellbooks.api.events;

public class SpellCooldownAddedEvent extends net.minecraftforge.eventbus.api.Event {
    public static class Pre extends io.redspace.ironsspellbooks.api.events.SpellCooldownAddedEvent {
    }
}
