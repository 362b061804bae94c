// Stand-in for Curios API's top.theillusivec4.curios.api.CuriosApi, written from this mod's calls.
package top.theillusivec4.curios.api;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.util.LazyOptional;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;
import top.theillusivec4.curios.common.capability.CurioInventory;

public final class CuriosApi {
    public static final int DEFAULT_SLOTS = 7;

    private static final Map<UUID, CurioInventory> INVENTORIES = new ConcurrentHashMap<>();

    private CuriosApi() {}

    public static LazyOptional<ICuriosItemHandler> getCuriosInventory(LivingEntity livingEntity) {
        if (!(livingEntity instanceof Player)) return LazyOptional.empty();
        // Each player gets a fixed seven slots, kept in memory by UUID, while real Curios builds
        // slots from its slot types.
        CurioInventory inventory = INVENTORIES.computeIfAbsent(livingEntity.m_20148_(), id -> new CurioInventory(DEFAULT_SLOTS));
        return LazyOptional.of(() -> inventory);
    }
}
