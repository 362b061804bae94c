// Stand-in for Minecraft 1.20.1's net.minecraft.core.RegistryAccess, written from this mod's calls.
package net.minecraft.core;

public class RegistryAccess {
}
