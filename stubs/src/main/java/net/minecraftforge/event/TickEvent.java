// Stand-in for Minecraft 1.20.1 / Forge 47 (net.minecraftforge.event.TickEvent), written from this mod's calls.
package net.minecraftforge.event;

public class TickEvent extends net.minecraftforge.eventbus.api.Event {
    public static class ClientTickEvent extends net.minecraftforge.event.TickEvent {
    }
    public static class LevelTickEvent extends net.minecraftforge.event.TickEvent {
    }
    public static enum Phase {
        ;
    }
    public static class PlayerTickEvent extends net.minecraftforge.event.TickEvent {
    }
    public static class ServerTickEvent extends net.minecraftforge.event.TickEvent {
    }
}
