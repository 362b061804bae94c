// Stand-in for Minecraft 1.20.1 / Forge 47 (net.minecraft.resources.ResourceLocation), written from this mod's calls.
package net.minecraft.resources;

public class ResourceLocation {
}
