// Stand-in for Minecraft 1.20.1 / Forge 47 (net.minecraft.world.entity.projectile.ThrownTrident), written from this mod's calls.
package net.minecraft.world.entity.projectile;

public class ThrownTrident extends net.minecraft.world.entity.projectile.AbstractArrow {
}
