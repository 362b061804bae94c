// Stand-in for Minecraft 1.20.1 / Forge 47 (net.minecraftforge.eventbus.api.SubscribeEvent), written from this mod's calls.
package net.minecraftforge.eventbus.api;

public @interface SubscribeEvent {
}
