// Stand-in for Minecraft 1.20.1 / Forge 47 (net.minecraft.server.level.ServerPlayer), written from this mod's calls.
package net.minecraft.server.level;

public class ServerPlayer extends net.minecraft.world.entity.player.Player {
}
