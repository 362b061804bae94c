// Stand-in for Minecraft 1.20.1 / Forge 47 (net.minecraftforge.event.entity.living.LivingDropsEvent), written from this mod's calls.
package net.minecraftforge.event.entity.living;

public class LivingDropsEvent extends net.minecraftforge.event.entity.living.LivingEvent {
}
