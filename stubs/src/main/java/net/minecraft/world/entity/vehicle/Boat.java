// Stand-in for Minecraft 1.20.1 / Forge 47 (net.minecraft.world.entity.vehicle.Boat), written from this mod's calls.
package net.minecraft.world.entity.vehicle;

public class Boat extends net.minecraft.world.entity.Entity {
}
