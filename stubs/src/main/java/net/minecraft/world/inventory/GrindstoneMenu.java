// Stand-in for Minecraft 1.20.1 / Forge 47 (net.minecraft.world.inventory.GrindstoneMenu), written from this mod's calls.
package net.minecraft.world.inventory;

public class GrindstoneMenu {
}
