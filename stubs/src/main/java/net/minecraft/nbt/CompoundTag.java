// Stand-in for Minecraft 1.20.1 / Forge 47 (net.minecraft.nbt.CompoundTag), written from this mod's calls.
package net.minecraft.nbt;

public class CompoundTag implements net.minecraft.nbt.Tag {
}
