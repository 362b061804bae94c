// Stand-in for Minecraft 1.20.1's net.minecraft.client.gui.font.FontSet, written from this mod's calls.
package net.minecraft.client.gui.font;

import net.minecraft.resources.ResourceLocation;

public class FontSet {
    private final ResourceLocation name;

    public FontSet(ResourceLocation name) {
        this.name = name;
    }

    public ResourceLocation name() { return name; }

    public int advance(int codePoint) {
        if (codePoint == ' ') return 4;
        return codePoint >= 0x2E80 ? 9 : 6;
    }
}
