// Stand-in for Minecraft 1.20.1's net.minecraft.server.packs.resources.PreparableReloadListener, written from this mod's calls.
package net.minecraft.server.packs.resources;

import net.minecraft.util.profiling.ProfilerFiller;

public interface PreparableReloadListener {
    /** Reads what the listener needs from the freshly loaded resources. */
    void reload(ResourceManager manager, ProfilerFiller profiler);
}
