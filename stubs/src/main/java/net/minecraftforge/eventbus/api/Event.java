// Stand-in for Forge 47 (net.minecraftforge.eventbus.api.Event), written from this mod's calls.
package net.minecraftforge.eventbus.api;

public class Event {
}
