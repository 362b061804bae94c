// Stand-in for Beyond Dimensions' com.wintercogs.beyonddimensions.api.storage.key.IStackKey, written from this mod's calls.
package com.wintercogs.beyonddimensions.api.storage.key;

public interface IStackKey<T> {
}
