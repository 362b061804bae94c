// Stand-in for Minecraft 1.20.1 / Forge 47 (net.minecraft.server.MinecraftServer), written from this mod's calls.
package net.minecraft.server;

public class MinecraftServer {
}
