// Stand-in for Beyond Dimensions' com.wintercogs.beyonddimensions.api.storage.key.impl.ItemStackKey, written from this mod's calls.
package com.wintercogs.beyonddimensions.api.storage.key.impl;

import java.util.Objects;

import com.wintercogs.beyonddimensions.api.storage.key.IStackKey;
import net.minecraft.world.item.ItemStack;

public final class ItemStackKey implements IStackKey<ItemStack> {
    private final ItemStack stack;

    public ItemStackKey(ItemStack stack) {
        this.stack = stack.m_255036_(1);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ItemStackKey k && k.stack.m_41720_() == stack.m_41720_()
                && Objects.equals(k.stack.m_41783_(), stack.m_41783_());
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(stack.m_41720_());
    }
}
