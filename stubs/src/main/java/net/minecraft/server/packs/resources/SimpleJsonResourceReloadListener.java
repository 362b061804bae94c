// Stand-in for Minecraft 1.20.1 / Forge 47 (net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener), written from this mod's calls.
package net.minecraft.server.packs.resources;

public abstract class SimpleJsonResourceReloadListener {
}
