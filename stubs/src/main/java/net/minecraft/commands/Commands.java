// Stand-in for Minecraft 1.20.1 / Forge 47 (net.minecraft.commands.Commands), written from this mod's calls.
package net.minecraft.commands;

public class Commands {
}
