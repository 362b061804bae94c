// Stand-in for Minecraft 1.20.1 / Forge 47 (net.minecraft.core.NonNullList), written from this mod's calls.
package net.minecraft.core;

public class NonNullList<E> extends java.util.ArrayList<E> {
}
