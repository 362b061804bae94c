// Stand-in for Minecraft 1.20.1 / Forge 47 (net.minecraftforge.fml.event.config.ModConfigEvent), written from this mod's calls.
package net.minecraftforge.fml.event.config;

public class ModConfigEvent extends net.minecraftforge.eventbus.api.Event {
}
