// Stand-in for Minecraft 1.20.1 / Forge 47 (net.minecraftforge.event.entity.EntityMountEvent), written from this mod's calls.
package net.minecraftforge.event.entity;

public class EntityMountEvent extends net.minecraftforge.event.entity.EntityEvent {
}
