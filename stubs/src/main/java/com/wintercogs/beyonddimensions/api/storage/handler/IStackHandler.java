// Stand-in for Beyond Dimensions' com.wintercogs.beyonddimensions.api.storage.handler.IStackHandler, written from this mod's calls.
package com.wintercogs.beyonddimensions.api.storage.handler;

import com.wintercogs.beyonddimensions.api.storage.key.IStackKey;
import com.wintercogs.beyonddimensions.api.storage.key.KeyAmount;

public interface IStackHandler {
    KeyAmount getStackByKey(IStackKey<?> key);

    KeyAmount insert(IStackKey<?> key, long amount, boolean simulate);
}
