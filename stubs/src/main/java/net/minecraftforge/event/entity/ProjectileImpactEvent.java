// Stand-in for Minecraft 1.20.1 / Forge 47 (net.minecraftforge.event.entity.ProjectileImpactEvent), written from this mod's calls.
package net.minecraftforge.event.entity;

public class ProjectileImpactEvent extends net.minecraftforge.event.entity.EntityEvent {
}
