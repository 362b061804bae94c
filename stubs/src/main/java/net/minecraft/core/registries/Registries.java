// Stand-in for Minecraft 1.20.1 / Forge 47 (net.minecraft.core.registries.Registries), written from this mod's calls.
package net.minecraft.core.registries;

public class Registries {
}
