// Stand-in for Minecraft 1.20.1 / Forge 47 (net.minecraft.client.Minecraft), written from this mod's calls.
package net.minecraft.client;

public class Minecraft {
}
