// Stand-in for Minecraft 1.20.1 / Forge 47 (net.minecraftforge.event.level.BlockEvent), written from this mod's calls.
package net.minecraftforge.event.level;

public class BlockEvent extends net.minecraftforge.eventbus.api.Event {
    public static class BreakEvent extends net.minecraftforge.event.level.BlockEvent {
    }
}
