// Stand-in for Minecraft 1.20.1 / Forge 47 (net.minecraft.tags.DamageTypeTags), written from this mod's calls.
package net.minecraft.tags;

public class DamageTypeTags {
}
