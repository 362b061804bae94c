// Stand-in for Minecraft 1.20.1 / Forge 47 (net.minecraftforge.client.event.ScreenEvent), written from this mod's calls.
package net.minecraftforge.client.event;

public class ScreenEvent extends net.minecraftforge.eventbus.api.Event {
    public static class Init extends net.minecraftforge.client.event.ScreenEvent {
        public static class Post extends net.minecraftforge.client.event.ScreenEvent.Init {
        }
    }
}
