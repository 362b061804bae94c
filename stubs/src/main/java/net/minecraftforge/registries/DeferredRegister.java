// Stand-in for Minecraft 1.20.1 / Forge 47 (net.minecraftforge.registries.DeferredRegister), written from this mod's calls.
package net.minecraftforge.registries;

public class DeferredRegister<T> {
}
