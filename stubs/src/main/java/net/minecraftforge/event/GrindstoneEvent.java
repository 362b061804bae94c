// Stand-in for Minecraft 1.20.1 / Forge 47 (net.minecraftforge.event.GrindstoneEvent), written from this mod's calls.
package net.minecraftforge.event;

public class GrindstoneEvent extends net.minecraftforge.eventbus.api.Event {
    public static class OnTakeItem extends net.minecraftforge.event.GrindstoneEvent {
    }
}
