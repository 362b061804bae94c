// Stand-in for Minecraft 1.20.1's net.minecraft.core.Registry, written from this mod's calls.
package net.minecraft.core;

public interface Registry<T> {
}
