// Stand-in for Sophisticated Core's net.p3pp3rf1y.sophisticatedcore.inventory.IItemHandlerSimpleInserter, written from this mod's calls.
package net.p3pp3rf1y.sophisticatedcore.inventory;

import net.minecraft.world.item.ItemStack;
import net.minecraftforge.items.IItemHandlerModifiable;

public interface IItemHandlerSimpleInserter extends IItemHandlerModifiable {
    ItemStack insertItem(ItemStack stack, boolean simulate);
}
