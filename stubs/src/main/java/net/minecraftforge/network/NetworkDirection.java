// Stand-in for Minecraft 1.20.1 / Forge 47 (net.minecraftforge.network.NetworkDirection), written from this mod's calls.
package net.minecraftforge.network;

public enum NetworkDirection {
    ;
}
