// Stand-in for Minecraft 1.20.1's net.minecraft.world.SimpleContainer, written from this mod's calls.
package net.minecraft.world;

import java.util.Arrays;

import net.minecraft.world.item.ItemStack;

public class SimpleContainer {
    private final ItemStack[] items;

    public SimpleContainer(ItemStack... items) {
        this.items = Arrays.copyOf(items, items.length);
    }

    public ItemStack m_8020_(int slot) {
        return slot >= 0 && slot < items.length && items[slot] != null ? items[slot] : ItemStack.f_41583_;
    }
}
