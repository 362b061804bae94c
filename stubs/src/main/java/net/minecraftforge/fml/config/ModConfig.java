// Stand-in for Minecraft 1.20.1 / Forge 47 (net.minecraftforge.fml.config.ModConfig), written from this mod's calls.
package net.minecraftforge.fml.config;

public class ModConfig {
    public static enum Type {
        ;
    }
}
