// Stand-in for Refined Storage's com.refinedmods.refinedstorage.api.IRSAPI, written from this mod's calls.
package com.refinedmods.refinedstorage.api;

import com.refinedmods.refinedstorage.api.network.INetworkManager;
import net.minecraft.server.level.ServerLevel;

public interface IRSAPI {
    INetworkManager getNetworkManager(ServerLevel level);
}
