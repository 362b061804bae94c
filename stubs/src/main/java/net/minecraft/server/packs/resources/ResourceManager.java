// Stand-in for Minecraft 1.20.1's net.minecraft.server.packs.resources.ResourceManager, written from this mod's calls.
package net.minecraft.server.packs.resources;

import net.minecraft.resources.ResourceLocation;

import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;

public interface ResourceManager {
    /** The top-most pack's file {@code data/<namespace>/<path>}. */
    Optional<Resource> m_213713_(ResourceLocation id);

    /** Every file under {@code data/<namespace>/<directory>/} whose id passes the filter; ids keep the directory. */
    Map<ResourceLocation, Resource> listResources(String directory, Predicate<ResourceLocation> filter);
}
