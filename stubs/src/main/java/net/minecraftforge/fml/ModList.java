// Stand-in for Forge 47's net.minecraftforge.fml.ModList, written from this mod's calls.
package net.minecraftforge.fml;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

public class ModList {
    private static final ModList INSTANCE = new ModList();

    private final Set<String> loaded = new LinkedHashSet<>(Set.of("minecraft", "forge"));

    public static ModList get() {
        return INSTANCE;
    }

    /** Replaces the ids of the other mods present; minecraft, forge and the constructed mod stay loaded. */
    public static void setLoaded(Collection<String> modIds) {
        INSTANCE.loaded.clear();
        INSTANCE.loaded.add("minecraft");
        INSTANCE.loaded.add("forge");
        INSTANCE.loaded.addAll(modIds);
        String own = ModLoadingContext.get().getActiveNamespace();
        if (own != null) INSTANCE.loaded.add(own);
    }

    static void addLoaded(String modId) {
        INSTANCE.loaded.add(modId);
    }

    public boolean isLoaded(String modId) {
        return loaded.contains(modId);
    }
}
