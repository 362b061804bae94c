// Stand-in for Minecraft 1.20.1 / Forge 47 (net.minecraft.world.effect.MobEffectInstance), written from this mod's calls.
package net.minecraft.world.effect;

public class MobEffectInstance {
}
