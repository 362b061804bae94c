// Stand-in for Minecraft 1.20.1 / Forge 47 (net.minecraft.world.item.enchantment.EnchantmentHelper), written from this mod's calls.
package net.minecraft.world.item.enchantment;

public class EnchantmentHelper {
}
