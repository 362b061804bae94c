// Stand-in for Forge 47's net.minecraftforge.eventbus.api.EventPriority, written from this mod's calls.
package net.minecraftforge.eventbus.api;

public enum EventPriority {
    HIGHEST,
    HIGH,
    NORMAL,
    LOW,
    LOWEST
}
