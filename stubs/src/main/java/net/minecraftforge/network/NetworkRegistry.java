// Stand-in for Minecraft 1.20.1 / Forge 47 (net.minecraftforge.network.NetworkRegistry), written from this mod's calls.
package net.minecraftforge.network;

public class NetworkRegistry {
}
