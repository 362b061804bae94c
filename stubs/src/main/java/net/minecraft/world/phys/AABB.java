// Stand-in for Minecraft 1.20.1 / Forge 47 (net.minecraft.world.phys.AABB), written from this mod's calls.
package net.minecraft.world.phys;

public class AABB {
}
