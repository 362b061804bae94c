// Stand-in for Minecraft 1.20.1 / Forge 47 (net.minecraft.util.GsonHelper), written from this mod's calls.
package net.minecraft.util;

public class GsonHelper {
}
