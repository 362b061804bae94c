// Stand-in for Minecraft 1.20.1 / Forge 47 (dev.architectury.event.EventResult), written from this mod's calls.
package dev.architectury.event;

public class EventResult {
}
