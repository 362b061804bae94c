// Stand-in for Minecraft 1.20.1 / Forge 47 (net.minecraft.world.level.Level), written from this mod's calls.
package net.minecraft.world.level;

public class Level {
    public static enum ExplosionInteraction {
        ;
    }
}
