// Stand-in for Minecraft 1.20.1 / Forge 47 (net.minecraftforge.client.event.InputEvent), written from this mod's calls.
package net.minecraftforge.client.event;

public class InputEvent extends net.minecraftforge.eventbus.api.Event {
    public static class MouseButton extends net.minecraftforge.client.event.InputEvent {
        public static class Pre extends net.minecraftforge.client.event.InputEvent.MouseButton {
        }
    }
}
