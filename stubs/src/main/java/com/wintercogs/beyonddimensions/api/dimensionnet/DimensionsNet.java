// Stand-in for Beyond Dimensions' com.wintercogs.beyonddimensions.api.dimensionnet.DimensionsNet, written from this mod's calls.
package com.wintercogs.beyonddimensions.api.dimensionnet;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import com.wintercogs.beyonddimensions.api.storage.handler.impl.UnifiedStorage;
import net.minecraft.world.entity.player.Player;

public class DimensionsNet {
    private static final Map<UUID, DimensionsNet> PRIMARY = new ConcurrentHashMap<>();

    private final UnifiedStorage unifiedStorage;

    public DimensionsNet(long slotCapacity) {
        this.unifiedStorage = new UnifiedStorage(slotCapacity);
    }

    public static DimensionsNet getPrimaryNetFromPlayer(Player player) {
        return player == null ? null : PRIMARY.get(player.m_20148_());
    }

    public static DimensionsNet createPrimaryNet(Player player, long slotCapacity) {
        DimensionsNet net = new DimensionsNet(slotCapacity);
        PRIMARY.put(player.m_20148_(), net);
        return net;
    }

    public UnifiedStorage getUnifiedStorage() {
        return unifiedStorage;
    }
}
