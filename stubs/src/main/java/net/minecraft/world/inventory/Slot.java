// Stand-in for Minecraft 1.20.1's net.minecraft.world.inventory.Slot, written from this mod's calls.
package net.minecraft.world.inventory;

import net.minecraft.world.item.ItemStack;

public class Slot {
    private ItemStack item = ItemStack.f_41583_;

    public ItemStack m_7993_() {
        return item;
    }

    public void set(ItemStack stack) {
        this.item = stack;
    }
}
