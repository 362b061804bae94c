// Stand-in for Minecraft 1.20.1 / Forge 47 (net.minecraft.server.level.ServerLevel), written from this mod's calls.
package net.minecraft.server.level;

public class ServerLevel extends net.minecraft.world.level.Level {
}
