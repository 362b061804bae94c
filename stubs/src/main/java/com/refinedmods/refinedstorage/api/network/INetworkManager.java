// Stand-in for Refined Storage's com.refinedmods.refinedstorage.api.network.INetworkManager, written from this mod's calls.
package com.refinedmods.refinedstorage.api.network;

import java.util.Collection;

import net.minecraft.core.BlockPos;

public interface INetworkManager {
    void setNetwork(BlockPos pos, INetwork network);

    Collection<INetwork> all();
}
