// Stand-in for Minecraft 1.20.1 / Forge 47 (net.minecraftforge.event.AnvilUpdateEvent), written from this mod's calls.
package net.minecraftforge.event;

public class AnvilUpdateEvent extends net.minecraftforge.eventbus.api.Event {
}
