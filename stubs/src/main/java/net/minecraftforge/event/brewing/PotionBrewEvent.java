// Stand-in for Minecraft 1.20.1 / Forge 47 (net.minecraftforge.event.brewing.PotionBrewEvent), written from this mod's calls.
package net.minecraftforge.event.brewing;

public class PotionBrewEvent extends net.minecraftforge.eventbus.api.Event {
    public static class Post extends net.minecraftforge.event.brewing.PotionBrewEvent {
    }
}
