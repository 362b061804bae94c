// Stand-in for Forge 47's net.minecraftforge.common.util.NonNullSupplier, written from this mod's calls.
package net.minecraftforge.common.util;

@FunctionalInterface
public interface NonNullSupplier<T> {
    T get();
}
