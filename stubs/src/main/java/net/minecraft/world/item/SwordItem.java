// Stand-in for Minecraft 1.20.1's net.minecraft.world.item.SwordItem, written from this mod's calls.
package net.minecraft.world.item;

public class SwordItem extends Item {
    public SwordItem(Properties properties) {
        super(properties);
    }
}
