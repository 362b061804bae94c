// Stand-in for Curios' top.theillusivec4.curios.common.inventory.DynamicStackHandler, written from this mod's calls.
package top.theillusivec4.curios.common.inventory;

import java.util.Arrays;

import net.minecraft.world.item.ItemStack;
import net.minecraftforge.items.IItemHandlerModifiable;

public class DynamicStackHandler implements IItemHandlerModifiable {
    private final ItemStack[] stacks;

    /**
     * The size is fixed here, whereas Curios' handler can grow and shrink.
     */
    public DynamicStackHandler(int size) {
        stacks = new ItemStack[size];
        Arrays.fill(stacks, ItemStack.f_41583_);
    }

    @Override
    public int getSlots() {
        return stacks.length;
    }

    @Override
    public ItemStack getStackInSlot(int slot) {
        return stacks[slot];
    }

    public void setStackInSlot(int slot, ItemStack stack) {
        stacks[slot] = stack == null ? ItemStack.f_41583_ : stack;
    }
}
