// Stand-in for Minecraft 1.20.1 / Forge 47 (net.minecraft.network.FriendlyByteBuf), written from this mod's calls.
package net.minecraft.network;

public class FriendlyByteBuf {
}
