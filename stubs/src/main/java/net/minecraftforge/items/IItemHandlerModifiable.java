// Stand-in for Forge 47's net.minecraftforge.items.IItemHandlerModifiable, written from this mod's calls.
package net.minecraftforge.items;

import net.minecraft.world.item.ItemStack;

public interface IItemHandlerModifiable {
    int getSlots();

    ItemStack getStackInSlot(int slot);
}
