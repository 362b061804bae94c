// Stand-in for Minecraft 1.20.1's net.minecraft.tags.TagKey, written from this mod's calls.
package net.minecraft.tags;

import net.minecraft.resources.ResourceLocation;

public final class TagKey<T> {
    private final ResourceLocation location;

    TagKey(ResourceLocation location) {
        this.location = location;
    }

    @Override
    public boolean equals(Object o) {
        // Location only; Minecraft's TagKey also compares the registry.
        return o instanceof TagKey<?> t && t.location.equals(location);
    }

    @Override
    public int hashCode() {
        return location.hashCode();
    }

    @Override
    public String toString() {
        return "TagKey[" + location + "]";
    }
}
