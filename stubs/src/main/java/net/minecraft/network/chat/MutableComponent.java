// Stand-in for Minecraft 1.20.1 / Forge 47 (net.minecraft.network.chat.MutableComponent), written from this mod's calls.
package net.minecraft.network.chat;

public class MutableComponent implements net.minecraft.network.chat.Component {
}
