// Stand-in for Minecraft 1.20.1 / Forge 47 (net.minecraftforge.event.entity.player.PlayerXpEvent), written from this mod's calls.
package net.minecraftforge.event.entity.player;

public class PlayerXpEvent extends net.minecraftforge.event.entity.player.PlayerEvent {
    public static class PickupXp extends net.minecraftforge.event.entity.player.PlayerXpEvent {
    }
}
