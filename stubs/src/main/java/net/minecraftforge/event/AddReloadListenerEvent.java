// Stand-in for Minecraft 1.20.1 / Forge 47 (net.minecraftforge.event.AddReloadListenerEvent), written from this mod's calls.
package net.minecraftforge.event;

public class AddReloadListenerEvent extends net.minecraftforge.eventbus.api.Event {
}
