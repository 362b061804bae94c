// Stand-in for Forge 47's net.minecraftforge.common.capabilities.CapabilityProvider, written from this mod's calls.
package net.minecraftforge.common.capabilities;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.util.INBTSerializable;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.AttachCapabilitiesEvent;

/**
 * Base of the objects that carry capabilities (entities, item stacks). The capabilities are
 * gathered through AttachCapabilitiesEvent on first use.
 */
public abstract class CapabilityProvider<B> implements ICapabilityProvider {
    private Map<ResourceLocation, ICapabilityProvider> caps;
    private List<Runnable> listeners;
    private boolean valid = true;

    /**
     * Capabilities are gathered here on the first capability call. In Forge, the subclass calls
     * gatherCapabilities itself; entities, for example, do so in their constructor.
     */
    @SuppressWarnings("unchecked")
    private void gatherCapabilities() {
        if (caps != null) return;
        caps = Map.of();
        listeners = List.of();
        AttachCapabilitiesEvent<B> event = new AttachCapabilitiesEvent<>(baseClass(), (B) this);
        MinecraftForge.EVENT_BUS.post(event);
        caps = event.getCapabilities();
        listeners = event.getListeners();
    }

    /**
     * The base class is read by reflection from the type argument that the direct subclass gives
     * CapabilityProvider. Forge's constructor takes the base class as an argument instead.
     */
    @SuppressWarnings("unchecked")
    private Class<B> baseClass() {
        Class<?> c = getClass();
        while (c.getSuperclass() != CapabilityProvider.class) c = c.getSuperclass();
        Type arg = ((ParameterizedType) c.getGenericSuperclass()).getActualTypeArguments()[0];
        return (Class<B>) (arg instanceof ParameterizedType pt ? pt.getRawType() : arg);
    }

    @Override
    public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side) {
        gatherCapabilities();
        if (!valid) return LazyOptional.empty();
        for (ICapabilityProvider provider : caps.values()) {
            LazyOptional<T> found = provider.getCapability(cap, side);
            if (found.isPresent()) return found;
        }
        return LazyOptional.empty();
    }

    /** Called when the object is removed: capabilities read empty and the attach listeners run. */
    public void invalidateCaps() {
        gatherCapabilities();
        valid = false;
        listeners.forEach(Runnable::run);
    }

    public void reviveCaps() {
        valid = true;
    }

    /** The saved form of every serializable capability, keyed by the id it was attached under. */
    @SuppressWarnings("unchecked")
    public CompoundTag serializeCaps() {
        gatherCapabilities();
        CompoundTag tag = new CompoundTag();
        for (Map.Entry<ResourceLocation, ICapabilityProvider> e : caps.entrySet()) {
            if (e.getValue() instanceof INBTSerializable<?> s) {
                tag.m_128365_(e.getKey().toString(), ((INBTSerializable<Tag>) s).serializeNBT());
            }
        }
        return tag;
    }

    @SuppressWarnings("unchecked")
    public void deserializeCaps(CompoundTag tag) {
        gatherCapabilities();
        for (Map.Entry<ResourceLocation, ICapabilityProvider> e : caps.entrySet()) {
            Tag saved = tag.m_128423_(e.getKey().toString());
            if (saved != null && e.getValue() instanceof INBTSerializable<?> s) {
                ((INBTSerializable<Tag>) s).deserializeNBT(saved);
            }
        }
    }
}
