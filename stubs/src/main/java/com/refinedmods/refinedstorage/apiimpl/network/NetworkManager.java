// Stand-in for Refined Storage's com.refinedmods.refinedstorage.apiimpl.network.NetworkManager, written from this mod's calls.
package com.refinedmods.refinedstorage.apiimpl.network;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import com.refinedmods.refinedstorage.api.network.INetwork;
import com.refinedmods.refinedstorage.api.network.INetworkManager;
import net.minecraft.core.BlockPos;

public class NetworkManager implements INetworkManager {
    /**
     * Memory only here; Refined Storage's manager saves its networks with the world.
     */
    private final Map<BlockPos, INetwork> networks = new LinkedHashMap<>();

    @Override
    public synchronized void setNetwork(BlockPos pos, INetwork network) {
        networks.put(pos, network);
    }

    @Override
    public synchronized Collection<INetwork> all() {
        return new ArrayList<>(networks.values());
    }
}
