// Stand-in for Minecraft 1.20.1 / Forge 47 (net.minecraft.ChatFormatting), written from this mod's calls.
package net.minecraft;

public enum ChatFormatting {
    ;
}
