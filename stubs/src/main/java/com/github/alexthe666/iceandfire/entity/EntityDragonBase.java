// Stand-in for Minecraft 1.20.1 / Forge 47 (com.github.alexthe666.iceandfire.entity.EntityDragonBase), written from this mod's calls.
package com.github.alexthe666.iceandfire.entity;

public class EntityDragonBase extends net.minecraft.world.entity.Mob {
}
