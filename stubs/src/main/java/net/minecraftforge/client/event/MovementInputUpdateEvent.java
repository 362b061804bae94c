// Stand-in for Minecraft 1.20.1 / Forge 47 (net.minecraftforge.client.event.MovementInputUpdateEvent), written from this mod's calls.
package net.minecraftforge.client.event;

public class MovementInputUpdateEvent extends net.minecraftforge.event.entity.player.PlayerEvent {
}
