// Stand-in for Minecraft 1.20.1 / Forge 47 (net.minecraftforge.api.distmarker.Dist), written from this mod's calls.
package net.minecraftforge.api.distmarker;

public enum Dist {
    ;
}
