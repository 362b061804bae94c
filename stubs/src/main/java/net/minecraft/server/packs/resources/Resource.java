// Stand-in for Minecraft 1.20.1 / Forge 47 (net.minecraft.server.packs.resources.Resource), written from this mod's calls.
package net.minecraft.server.packs.resources;

public class Resource {
}
