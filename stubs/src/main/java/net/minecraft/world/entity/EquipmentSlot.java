// Stand-in for Minecraft 1.20.1 / Forge 47 (net.minecraft.world.entity.EquipmentSlot), written from this mod's calls.
package net.minecraft.world.entity;

public enum EquipmentSlot {
    ;
    public static enum Type {
        ;
    }
}
