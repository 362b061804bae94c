// Stand-in for Minecraft 1.20.1 / Forge 47 (net.minecraft.nbt.ListTag), written from this mod's calls.
package net.minecraft.nbt;

public class ListTag implements net.minecraft.nbt.Tag {
}
