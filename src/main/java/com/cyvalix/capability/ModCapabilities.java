package com.cyvalix.capability;

import com.cyvalix.Cyvalix;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.CapabilityManager;
import net.minecraftforge.common.capabilities.CapabilityToken;
import net.minecraftforge.common.capabilities.ICapabilitySerializable;
import net.minecraftforge.common.capabilities.RegisterCapabilitiesEvent;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.AttachCapabilitiesEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The player's {@link PlayerData} as a Forge capability: attached to every player, saved and loaded
 * with the player through PlayerData's own NBT form.
 */
public class ModCapabilities {

    public static final Capability<PlayerData> PLAYER_DATA = CapabilityManager.get(new CapabilityToken<>() {});

    private static final ResourceLocation KEY = new ResourceLocation(Cyvalix.MODID, "player_data");

    /** The player's data, or null when the player is null or has no data attached. */
    public static PlayerData get(Player player) {
        if (player == null) return null;
        return player.getCapability(PLAYER_DATA).resolve().orElse(null);
    }

    @SubscribeEvent
    public static void onAttach(AttachCapabilitiesEvent<Entity> event) {
        if (!(event.getObject() instanceof Player)) return;
        // No invalidation listener: the dead original's data must stay readable once its caps are revived.
        event.addCapability(KEY, new Provider());
    }

    /** The dead original's capabilities are invalidated; revive them while HextechEvents.onClone copies from it. */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onCloneStart(PlayerEvent.Clone event) {
        event.getOriginal().reviveCaps();
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onCloneEnd(PlayerEvent.Clone event) {
        event.getOriginal().invalidateCaps();
    }

    /** RegisterCapabilitiesEvent is fired on the mod bus. */
    @Mod.EventBusSubscriber(modid = Cyvalix.MODID, bus = Mod.EventBusSubscriber.Bus.MOD)
    public static class Registration {
        @SubscribeEvent
        public static void onRegister(RegisterCapabilitiesEvent event) {
            event.register(PlayerData.class);
        }
    }

    private static class Provider implements ICapabilitySerializable<CompoundTag> {
        private final PlayerData data = new PlayerData();
        private final LazyOptional<PlayerData> optional = LazyOptional.of(() -> data);

        @Override
        public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side) {
            return PLAYER_DATA.orEmpty(cap, optional);
        }

        @Override
        public CompoundTag serializeNBT() {
            return data.serializeNBT();
        }

        @Override
        public void deserializeNBT(CompoundTag tag) {
            data.deserializeNBT(tag);
        }
    }
}
