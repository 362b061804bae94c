// Stand-in for Minecraft 1.20.1 / Forge 47 (net.minecraftforge.client.event.RenderGuiEvent), written from this mod's calls.
package net.minecraftforge.client.event;

public class RenderGuiEvent extends net.minecraftforge.eventbus.api.Event {
    public static class Post extends net.minecraftforge.client.event.RenderGuiEvent {
    }
}
