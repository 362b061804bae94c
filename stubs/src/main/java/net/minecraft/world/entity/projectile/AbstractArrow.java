// Stand-in for Minecraft 1.20.1 / Forge 47 (net.minecraft.world.entity.projectile.AbstractArrow), written from this mod's calls.
package net.minecraft.world.entity.projectile;

public class AbstractArrow extends net.minecraft.world.entity.Entity {
    public static enum Pickup {
        ;
    }
}
