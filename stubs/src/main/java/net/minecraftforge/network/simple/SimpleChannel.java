// Stand-in for Minecraft 1.20.1 / Forge 47 (net.minecraftforge.network.simple.SimpleChannel), written from this mod's calls.
package net.minecraftforge.network.simple;

public class SimpleChannel {
}
