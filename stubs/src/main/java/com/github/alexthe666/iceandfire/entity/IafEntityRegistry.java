// Stand-in for Minecraft 1.20.1 / Forge 47 (com.github.alexthe666.iceandfire.entity.IafEntityRegistry), written from this mod's calls.
package com.github.alexthe666.iceandfire.entity;

public class IafEntityRegistry {
}
