// Stand-in for Minecraft 1.20.1 / Forge 47 (net.minecraft.network.chat.Component), written from this mod's calls.
package net.minecraft.network.chat;

public interface Component {
    public static class Serializer {
    }
}
