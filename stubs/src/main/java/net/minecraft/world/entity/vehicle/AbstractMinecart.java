// Stand-in for Minecraft 1.20.1 / Forge 47 (net.minecraft.world.entity.vehicle.AbstractMinecart), written from this mod's calls.
package net.minecraft.world.entity.vehicle;

public class AbstractMinecart extends net.minecraft.world.entity.Entity {
}
