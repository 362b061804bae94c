// Stand-in for Minecraft 1.20.1 / Forge 47 (net.minecraftforge.network.NetworkEvent), written from this mod's calls.
package net.minecraftforge.network;

public class NetworkEvent {
    public static class Context {
    }
}
