// Stand-in for Minecraft 1.20.1 / Forge 47 (net.minecraftforge.event.entity.living.LivingEntityUseItemEvent), written from this mod's calls.
package net.minecraftforge.event.entity.living;

public class LivingEntityUseItemEvent extends net.minecraftforge.event.entity.living.LivingEvent {
    public static class Finish extends net.minecraftforge.event.entity.living.LivingEntityUseItemEvent {
    }
    public static class Start extends net.minecraftforge.event.entity.living.LivingEntityUseItemEvent {
    }
    public static class Tick extends net.minecraftforge.event.entity.living.LivingEntityUseItemEvent {
    }
}
