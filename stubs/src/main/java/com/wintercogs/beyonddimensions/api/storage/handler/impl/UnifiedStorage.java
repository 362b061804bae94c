// Stand-in for Beyond Dimensions' com.wintercogs.beyonddimensions.api.storage.handler.impl.UnifiedStorage, written from this mod's calls.
package com.wintercogs.beyonddimensions.api.storage.handler.impl;

import java.util.LinkedHashMap;
import java.util.Map;

import com.wintercogs.beyonddimensions.api.storage.handler.IStackHandler;
import com.wintercogs.beyonddimensions.api.storage.key.IStackKey;
import com.wintercogs.beyonddimensions.api.storage.key.KeyAmount;

public class UnifiedStorage implements IStackHandler {
    private final long slotCapacity;
    private final Map<IStackKey<?>, Long> amounts = new LinkedHashMap<>();

    public UnifiedStorage(long slotCapacity) {
        this.slotCapacity = slotCapacity;
    }

    @Override
    public synchronized KeyAmount getStackByKey(IStackKey<?> key) {
        Long amount = amounts.get(key);
        return amount == null ? null : new KeyAmount(key, amount);
    }

    @Override
    public synchronized KeyAmount insert(IStackKey<?> key, long amount, boolean simulate) {
        if (amount <= 0) return new KeyAmount(key, 0);
        long current = amounts.getOrDefault(key, 0L);
        long accepted = Math.min(amount, Math.max(0, slotCapacity - current));
        if (!simulate && accepted > 0) amounts.put(key, current + accepted);
        return new KeyAmount(key, amount - accepted);
    }
}
