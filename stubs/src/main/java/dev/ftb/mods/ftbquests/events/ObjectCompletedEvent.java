// Stand-in for Minecraft 1.20.1 / Forge 47 (dev.ftb.mods.ftbquests.events.ObjectCompletedEvent), written from this mod's calls.
package dev.ftb.mods.ftbquests.events;

public class ObjectCompletedEvent {
    public static class QuestEvent {
    }
}
