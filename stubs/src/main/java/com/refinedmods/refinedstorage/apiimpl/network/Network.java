// Stand-in for Refined Storage's com.refinedmods.refinedstorage.apiimpl.network.Network, written from this mod's calls.
package com.refinedmods.refinedstorage.apiimpl.network;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import com.refinedmods.refinedstorage.api.network.INetwork;
import com.refinedmods.refinedstorage.api.util.Action;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class Network implements INetwork {
    private final BlockPos pos;
    private final Level level;
    private final long capacity;
    private final List<ItemStack> stored = new ArrayList<>();

    public Network(Level level, BlockPos pos, long capacity) {
        this.level = level;
        this.pos = pos;
        this.capacity = capacity;
    }

    @Override
    public BlockPos getPosition() {
        return pos;
    }

    @Override
    public Level getLevel() {
        return level;
    }

    @Override
    public synchronized ItemStack insertItem(ItemStack stack, int size, Action action) {
        if (stack.m_41619_() || size <= 0) return ItemStack.f_41583_;
        // All stored items share one total count limit from the constructor; Refined Storage
        // instead inserts into the network's attached storages.
        long free = Math.max(0, capacity - storedCount());
        int accepted = (int) Math.min(size, free);
        if (accepted > 0 && action == Action.PERFORM) {
            ItemStack existing = find(stack);
            if (existing != null) existing.m_41764_(existing.m_41613_() + accepted);
            else stored.add(stack.m_255036_(accepted));
        }
        int rest = size - accepted;
        return rest <= 0 ? ItemStack.f_41583_ : stack.m_255036_(rest);
    }

    public synchronized List<ItemStack> getStacks() {
        List<ItemStack> copies = new ArrayList<>();
        for (ItemStack s : stored) copies.add(s.m_41777_());
        return copies;
    }

    private long storedCount() {
        long total = 0;
        for (ItemStack s : stored) total += s.m_41613_();
        return total;
    }

    private ItemStack find(ItemStack stack) {
        for (ItemStack s : stored) {
            if (s.m_41720_() == stack.m_41720_() && Objects.equals(s.m_41783_(), stack.m_41783_())) return s;
        }
        return null;
    }
}
