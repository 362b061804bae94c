// Stand-in for Minecraft 1.20.1 / Forge 47 (net.minecraft.client.player.LocalPlayer), written from this mod's calls.
package net.minecraft.client.player;

public class LocalPlayer extends net.minecraft.world.entity.player.Player {
}
