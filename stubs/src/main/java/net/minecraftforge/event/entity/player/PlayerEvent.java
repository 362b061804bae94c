// Stand-in for Minecraft 1.20.1 / Forge 47 (net.minecraftforge.event.entity.player.PlayerEvent), written from this mod's calls.
package net.minecraftforge.event.entity.player;

public class PlayerEvent extends net.minecraftforge.event.entity.living.LivingEvent {
    public static class BreakSpeed extends net.minecraftforge.event.entity.player.PlayerEvent {
    }
    public static class Clone extends net.minecraftforge.event.entity.player.PlayerEvent {
    }
    public static class ItemCraftedEvent extends net.minecraftforge.event.entity.player.PlayerEvent {
    }
    public static class ItemSmeltedEvent extends net.minecraftforge.event.entity.player.PlayerEvent {
    }
    public static class LoadFromFile extends net.minecraftforge.event.entity.player.PlayerEvent {
    }
    public static class PlayerChangedDimensionEvent extends net.minecraftforge.event.entity.player.PlayerEvent {
    }
    public static class PlayerLoggedInEvent extends net.minecraftforge.event.entity.player.PlayerEvent {
    }
    public static class PlayerRespawnEvent extends net.minecraftforge.event.entity.player.PlayerEvent {
    }
    public static class SaveToFile extends net.minecraftforge.event.entity.player.PlayerEvent {
    }
}
