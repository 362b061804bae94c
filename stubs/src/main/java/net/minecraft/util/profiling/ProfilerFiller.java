// Stand-in for Minecraft 1.20.1's net.minecraft.util.profiling.ProfilerFiller, written from this mod's calls.
package net.minecraft.util.profiling;

public interface ProfilerFiller {
}
