// Stand-in for Minecraft 1.20.1 / Forge 47 (net.minecraft.commands.CommandSourceStack), written from this mod's calls.
package net.minecraft.commands;

public class CommandSourceStack {
}
