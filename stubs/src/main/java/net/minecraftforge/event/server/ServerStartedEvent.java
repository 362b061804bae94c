// Stand-in for Minecraft 1.20.1 / Forge 47 (net.minecraftforge.event.server.ServerStartedEvent), written from this mod's calls.
package net.minecraftforge.event.server;

public class ServerStartedEvent extends net.minecraftforge.eventbus.api.Event {
}
