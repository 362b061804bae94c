// Stand-in for Refined Storage's com.refinedmods.refinedstorage.apiimpl.API, written from this mod's calls.
package com.refinedmods.refinedstorage.apiimpl;

import java.util.Map;
import java.util.WeakHashMap;

import com.refinedmods.refinedstorage.api.IRSAPI;
import com.refinedmods.refinedstorage.api.network.INetworkManager;
import com.refinedmods.refinedstorage.apiimpl.network.NetworkManager;
import net.minecraft.server.level.ServerLevel;

public class API implements IRSAPI {
    private static final API INSTANCE = new API();

    private final Map<ServerLevel, NetworkManager> managers = new WeakHashMap<>();

    public static IRSAPI instance() {
        return INSTANCE;
    }

    @Override
    public synchronized INetworkManager getNetworkManager(ServerLevel level) {
        // Managers are held only in memory here; Refined Storage keeps each manager in the level's
        // saved data.
        return managers.computeIfAbsent(level, l -> new NetworkManager());
    }
}
