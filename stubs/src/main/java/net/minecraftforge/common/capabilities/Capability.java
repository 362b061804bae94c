// Stand-in for Minecraft 1.20.1 / Forge 47 (net.minecraftforge.common.capabilities.Capability), written from this mod's calls.
package net.minecraftforge.common.capabilities;

public class Capability<T> {
}
