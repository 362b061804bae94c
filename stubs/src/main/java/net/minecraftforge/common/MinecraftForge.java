// Stand-in for Minecraft 1.20.1 / Forge 47 (net.minecraftforge.common.MinecraftForge), written from this mod's calls.
package net.minecraftforge.common;

public class MinecraftForge {
}
