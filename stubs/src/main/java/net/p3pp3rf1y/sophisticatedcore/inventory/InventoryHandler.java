// Stand-in for Sophisticated Core's net.p3pp3rf1y.sophisticatedcore.inventory.InventoryHandler, written from this mod's calls.
package net.p3pp3rf1y.sophisticatedcore.inventory;

import java.util.Arrays;
import java.util.Objects;

import net.minecraft.world.item.ItemStack;

public class InventoryHandler implements IItemHandlerSimpleInserter {
    private final ItemStack[] stacks;

    public InventoryHandler(int slots) {
        stacks = new ItemStack[slots];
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

    @Override
    public synchronized ItemStack insertItem(ItemStack stack, boolean simulate) {
        if (stack.m_41619_()) return ItemStack.f_41583_;
        int remaining = stack.m_41613_();
        // Each slot is capped at the item's own stack size, while the real handler raises slot
        // limits with stack upgrades.
        int limit = stack.m_41741_();
        for (int pass = 0; pass < 2 && remaining > 0; pass++) {
            for (int i = 0; i < stacks.length && remaining > 0; i++) {
                ItemStack slot = stacks[i];
                boolean empty = slot.m_41619_();
                if (pass == 0 ? empty || !sameItem(slot, stack) : !empty) continue;
                int moved = Math.min(remaining, limit - (empty ? 0 : slot.m_41613_()));
                if (moved <= 0) continue;
                if (!simulate) {
                    if (empty) stacks[i] = stack.m_255036_(moved);
                    else slot.m_41764_(slot.m_41613_() + moved);
                }
                remaining -= moved;
            }
        }
        return remaining <= 0 ? ItemStack.f_41583_ : stack.m_255036_(remaining);
    }

    private static boolean sameItem(ItemStack a, ItemStack b) {
        return a.m_41720_() == b.m_41720_() && Objects.equals(a.m_41783_(), b.m_41783_());
    }
}
