// Stand-in for Minecraft 1.20.1 / Forge 47 (net.minecraftforge.event.RegisterCommandsEvent), written from this mod's calls.
package net.minecraftforge.event;

public class RegisterCommandsEvent extends net.minecraftforge.eventbus.api.Event {
}
