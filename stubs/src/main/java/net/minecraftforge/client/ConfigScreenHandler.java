// Stand-in for Minecraft 1.20.1 / Forge 47 (net.minecraftforge.client.ConfigScreenHandler), written from this mod's calls.
package net.minecraftforge.client;

public class ConfigScreenHandler {
    public static class ConfigScreenFactory {
    }
}
