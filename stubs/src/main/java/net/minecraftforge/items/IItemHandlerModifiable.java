// Stand-in for Minecraft 1.20.1 / Forge 47 (net.minecraftforge.items.IItemHandlerModifiable), written from this mod's calls.
package net.minecraftforge.items;

public interface IItemHandlerModifiable {
}
