// Stand-in for Minecraft 1.20.1 / Forge 47 (net.minecraft.world.entity.ai.attributes.Attribute), written from this mod's calls.
package net.minecraft.world.entity.ai.attributes;

public class Attribute {
}
