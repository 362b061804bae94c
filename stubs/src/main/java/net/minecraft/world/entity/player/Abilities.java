// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.player.Abilities, written from this mod's calls.
package net.minecraft.world.entity.player;

public class Abilities {
    public boolean f_35937_;
}
