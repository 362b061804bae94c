// Stand-in for Minecraft 1.20.1 / Forge 47 (net.minecraft.world.entity.item.ItemEntity), written from this mod's calls.
package net.minecraft.world.entity.item;

public class ItemEntity extends net.minecraft.world.entity.Entity {
}
