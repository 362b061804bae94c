// Stand-in for Minecraft 1.20.1 / Forge 47 (net.minecraft.world.entity.monster.Monster), written from this mod's calls.
package net.minecraft.world.entity.monster;

public class Monster extends net.minecraft.world.entity.Mob {
}
