// Stand-in for Minecraft 1.20.1 / Forge 47 (net.minecraftforge.fml.ModList), written from this mod's calls.
package net.minecraftforge.fml;

public class ModList {
}
