// Stand-in for Forge 47's net.minecraftforge.client.gui.overlay.NamedGuiOverlay, written from this mod's calls.
package net.minecraftforge.client.gui.overlay;

import net.minecraft.resources.ResourceLocation;

public final class NamedGuiOverlay {
    private final ResourceLocation id;

    public NamedGuiOverlay(ResourceLocation id) {
        this.id = id;
    }

    public ResourceLocation id() { return id; }
}
