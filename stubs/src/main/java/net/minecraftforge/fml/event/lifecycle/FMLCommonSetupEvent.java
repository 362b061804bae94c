// Stand-in for Minecraft 1.20.1 / Forge 47 (net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent), written from this mod's calls.
package net.minecraftforge.fml.event.lifecycle;

public class FMLCommonSetupEvent extends net.minecraftforge.eventbus.api.Event {
}
