// Stand-in for Minecraft 1.20.1's net.minecraft.util.profiling.InactiveProfiler, written from this mod's calls.
package net.minecraft.util.profiling;

public final class InactiveProfiler implements ProfilerFiller {
    public static final InactiveProfiler INSTANCE = new InactiveProfiler();

    private InactiveProfiler() {}
}
