// Stand-in for Minecraft 1.20.1 / Forge 47 (net.minecraftforge.fml.loading.FMLPaths), written from this mod's calls.
package net.minecraftforge.fml.loading;

public class FMLPaths {
}
