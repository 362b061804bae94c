// Stand-in for Minecraft 1.20.1 / Forge 47 (net.minecraft.world.entity.projectile.ThrownEnderpearl), written from this mod's calls.
package net.minecraft.world.entity.projectile;

public class ThrownEnderpearl extends net.minecraft.world.entity.Entity {
}
