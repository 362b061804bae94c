// Stand-in for Minecraft 1.20.1 / Forge 47 (net.minecraft.client.gui.font.FontManager), written from this mod's calls.
package net.minecraft.client.gui.font;

public class FontManager {
}
