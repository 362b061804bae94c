// Stand-in for Minecraft 1.20.1 / Forge 47 (net.minecraft.client.gui.components.Button), written from this mod's calls.
package net.minecraft.client.gui.components;

public class Button {
    public static interface CreateNarration {
    }
    public static interface OnPress {
    }
}
