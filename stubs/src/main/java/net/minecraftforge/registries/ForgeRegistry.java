// Stand-in for Forge 47's net.minecraftforge.registries.ForgeRegistry, written from this mod's calls.
package net.minecraftforge.registries;

import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

import net.minecraft.resources.ResourceLocation;

/**
 * One registry: ids to objects and back. A defaulted registry answers unknown ids with its
 * default entry and unknown objects with the default id. The bootstrap, when given, runs on
 * first use and registers the vanilla entries.
 */
public class ForgeRegistry<V> implements IForgeRegistry<V> {
    private static final Map<ResourceLocation, ForgeRegistry<?>> REGISTRIES = new LinkedHashMap<>();

    private final ResourceLocation name;
    private final ResourceLocation defaultKey;
    private final Runnable bootstrap;
    private final BiConsumer<ResourceLocation, V> onAdd;
    private final Map<ResourceLocation, V> byKey = new LinkedHashMap<>();
    private final Map<V, ResourceLocation> byValue = new IdentityHashMap<>();
    private boolean bootstrapped;

    private ForgeRegistry(ResourceLocation name, ResourceLocation defaultKey, Runnable bootstrap, BiConsumer<ResourceLocation, V> onAdd) {
        this.name = name;
        this.defaultKey = defaultKey;
        this.bootstrap = bootstrap;
        this.onAdd = onAdd;
    }

    static synchronized <V> ForgeRegistry<V> create(ResourceLocation name, ResourceLocation defaultKey, Runnable bootstrap,
                                                    BiConsumer<ResourceLocation, V> onAdd) {
        ForgeRegistry<V> registry = new ForgeRegistry<>(name, defaultKey, bootstrap, onAdd);
        if (REGISTRIES.putIfAbsent(name, registry) != null) throw new IllegalStateException("Registry " + name + " already exists");
        return registry;
    }

    @SuppressWarnings("unchecked")
    static synchronized <V> ForgeRegistry<V> byName(ResourceLocation name) {
        // An unknown name makes a new empty registry here, while Forge's lookup by name gives null
        // for a registry it does not know.
        return (ForgeRegistry<V>) REGISTRIES.computeIfAbsent(name, n -> new ForgeRegistry<>(n, null, null, null));
    }

    static synchronized Collection<ForgeRegistry<?>> all() {
        return List.copyOf(REGISTRIES.values());
    }

    /**
     * Vanilla entries come on the first read rather than at game start as in Forge. Since register
     * never calls this, entries added before any read sit ahead of the vanilla ones.
     */
    private void bootstrap() {
        if (bootstrapped || bootstrap == null) return;
        bootstrapped = true;
        bootstrap.run();
    }

    @Override
    public ResourceLocation getRegistryName() {
        return name;
    }

    @Override
    public void register(ResourceLocation key, V value) {
        if (key == null || value == null) throw new NullPointerException("Cannot register a null key or value in " + name);
        V old = byKey.get(key);
        if (old != null && old != value) throw new IllegalStateException("Duplicate registration of " + key + " in " + name);
        ResourceLocation oldKey = byValue.get(value);
        if (oldKey != null && !oldKey.equals(key)) throw new IllegalStateException("The object " + value + " is already registered as " + oldKey + " in " + name);
        byKey.put(key, value);
        byValue.put(value, key);
        if (onAdd != null) onAdd.accept(key, value);
    }

    @Override
    public boolean containsKey(ResourceLocation key) {
        bootstrap();
        return byKey.containsKey(key);
    }

    @Override
    public V getValue(ResourceLocation key) {
        bootstrap();
        V v = byKey.get(key);
        return v != null || defaultKey == null ? v : byKey.get(defaultKey);
    }

    @Override
    public ResourceLocation getKey(V value) {
        bootstrap();
        ResourceLocation k = byValue.get(value);
        return k != null ? k : defaultKey;
    }

    @Override
    public Collection<V> getValues() {
        bootstrap();
        return Collections.unmodifiableCollection(byKey.values());
    }

    @Override
    public String toString() {
        return "Registry[" + name + "]";
    }
}
