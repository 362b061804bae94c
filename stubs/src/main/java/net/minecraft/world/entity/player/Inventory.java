// Stand-in for Minecraft 1.20.1 / Forge 47 (net.minecraft.world.entity.player.Inventory), written from this mod's calls.
package net.minecraft.world.entity.player;

public class Inventory {
}
