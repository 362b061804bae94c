// Stand-in for Minecraft 1.20.1 / Forge 47 (net.minecraft.world.damagesource.DamageSource), written from this mod's calls.
package net.minecraft.world.damagesource;

public class DamageSource {
}
