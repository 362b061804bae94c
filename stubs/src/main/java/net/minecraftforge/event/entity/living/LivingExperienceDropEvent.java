// Stand-in for Minecraft 1.20.1 / Forge 47 (net.minecraftforge.event.entity.living.LivingExperienceDropEvent), written from this mod's calls.
package net.minecraftforge.event.entity.living;

public class LivingExperienceDropEvent extends net.minecraftforge.event.entity.living.LivingEvent {
}
