// Stand-in for Sophisticated Core's net.p3pp3rf1y.sophisticatedcore.api.IStorageWrapper, written from this mod's calls.
package net.p3pp3rf1y.sophisticatedcore.api;

import net.p3pp3rf1y.sophisticatedcore.inventory.IItemHandlerSimpleInserter;

public interface IStorageWrapper {
    IItemHandlerSimpleInserter getInventoryForInputOutput();
}
