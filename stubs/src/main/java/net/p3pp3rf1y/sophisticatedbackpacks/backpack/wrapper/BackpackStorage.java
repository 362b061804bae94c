// Stand-in for Sophisticated Backpacks' net.p3pp3rf1y.sophisticatedbackpacks.backpack.wrapper.BackpackStorage, written from this mod's calls.
package net.p3pp3rf1y.sophisticatedbackpacks.backpack.wrapper;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.p3pp3rf1y.sophisticatedcore.inventory.InventoryHandler;

public final class BackpackStorage {
    /**
     * Contents live only in this in-memory map and are lost on restart, while the real storage is
     * world saved data.
     */
    private static final Map<UUID, InventoryHandler> CONTENTS = new ConcurrentHashMap<>();

    private BackpackStorage() {}

    public static InventoryHandler getOrCreateContents(UUID contentsUuid, int slots) {
        return CONTENTS.computeIfAbsent(contentsUuid, id -> new InventoryHandler(slots));
    }
}
