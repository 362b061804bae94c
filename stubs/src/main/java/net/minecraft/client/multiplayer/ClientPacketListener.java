// Stand-in for Minecraft 1.20.1's net.minecraft.client.multiplayer.ClientPacketListener, written from this mod's calls.
package net.minecraft.client.multiplayer;

public class ClientPacketListener {
}
