// Stand-in for Minecraft 1.20.1 / Forge 47 (net.minecraftforge.event.enchanting.EnchantmentLevelSetEvent), written from this mod's calls.
package net.minecraftforge.event.enchanting;

public class EnchantmentLevelSetEvent extends net.minecraftforge.eventbus.api.Event {
}
