// Stand-in for Minecraft 1.20.1 / Forge 47 (net.minecraftforge.event.entity.living.LivingEvent), written from this mod's calls.
package net.minecraftforge.event.entity.living;

public class LivingEvent extends net.minecraftforge.event.entity.EntityEvent {
    public static class LivingJumpEvent extends net.minecraftforge.event.entity.living.LivingEvent {
    }
    public static class LivingTickEvent extends net.minecraftforge.event.entity.living.LivingEvent {
    }
}
