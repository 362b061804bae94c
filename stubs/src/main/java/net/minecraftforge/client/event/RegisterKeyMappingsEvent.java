// Stand-in for Minecraft 1.20.1 / Forge 47 (net.minecraftforge.client.event.RegisterKeyMappingsEvent), written from this mod's calls.
package net.minecraftforge.client.event;

public class RegisterKeyMappingsEvent extends net.minecraftforge.eventbus.api.Event {
}
