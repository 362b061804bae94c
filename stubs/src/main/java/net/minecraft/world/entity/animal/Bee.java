// Stand-in for Minecraft 1.20.1 / Forge 47 (net.minecraft.world.entity.animal.Bee), written from this mod's calls.
package net.minecraft.world.entity.animal;

public class Bee extends net.minecraft.world.entity.Mob {
}
