// Stand-in for Minecraft 1.20.1 / Forge 47 (net.minecraftforge.client.gui.overlay.NamedGuiOverlay), written from this mod's calls.
package net.minecraftforge.client.gui.overlay;

public class NamedGuiOverlay {
}
