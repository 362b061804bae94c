// Stand-in for Minecraft 1.20.1's net.minecraft.world.item.DiggerItem, written from this mod's calls.
package net.minecraft.world.item;

public class DiggerItem extends Item {
    public DiggerItem(Properties properties) {
        super(properties);
    }
}
