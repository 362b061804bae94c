// Stand-in for Beyond Dimensions' com.wintercogs.beyonddimensions.api.storage.key.KeyAmount, written from this mod's calls.
package com.wintercogs.beyonddimensions.api.storage.key;

public record KeyAmount(IStackKey<?> key, long amount) {
}
