// Stand-in for Forge 47's net.minecraftforge.common.capabilities.CapabilityManager, written from this mod's calls.
package net.minecraftforge.common.capabilities;

import java.util.HashMap;
import java.util.Map;

public class CapabilityManager {
    private static final Map<String, Capability<?>> PROVIDERS = new HashMap<>();

    @SuppressWarnings("unchecked")
    public static <T> Capability<T> get(CapabilityToken<T> type) {
        return (Capability<T>) byName(type.getType());
    }

    static synchronized Capability<?> byName(String name) {
        return PROVIDERS.computeIfAbsent(name, Capability::new);
    }
}
