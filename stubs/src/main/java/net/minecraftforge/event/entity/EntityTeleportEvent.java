// Stand-in for Minecraft 1.20.1 / Forge 47 (net.minecraftforge.event.entity.EntityTeleportEvent), written from this mod's calls.
package net.minecraftforge.event.entity;

public class EntityTeleportEvent extends net.minecraftforge.event.entity.EntityEvent {
    public static class EnderPearl extends net.minecraftforge.event.entity.EntityTeleportEvent {
    }
}
