package com.cyvalix.event;

import com.cyvalix.capability.ModCapabilities;
import com.cyvalix.capability.PlayerData;
import com.cyvalix.link.StorageLink;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingUseTotemEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/** Totem path: a popped Totem of Undying is given back. The totem is
 *  consumed normally (vanilla handles that); on the next player tick a
 *  fresh totem is put into the emptied hand, or into the player's storage
 *  if that hand is occupied. */
public class TotemEvents {

    /** Tracks the hand that held the totem so the next player tick can refill. */
    private static final Map<UUID, InteractionHand> PENDING = new HashMap<>();

    @SubscribeEvent
    public void onTotemUse(LivingUseTotemEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        PlayerData data = ModCapabilities.get(sp);
        if (data == null) return;
        if (!(HextechEvents.effect(data, "totem_keep") > 0)) return;
        // Only the hand is stored. A second pop before the next tick overwrites it, so at most one
        // totem per player is given back per tick.
        PENDING.put(sp.m_20148_(), event.getHandHolding());
    }

    @SubscribeEvent
    public void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer sp)) return;
        // remove rather than get, so each recorded pop is handled exactly once.
        InteractionHand hand = PENDING.remove(sp.m_20148_());
        if (hand == null) return;
        // If something else is already in the hand, the new totem goes to storage instead of
        // replacing it.
        if (sp.m_21120_(hand).m_41619_()) {
            // The hand is empty after the totem was used: put a new one there.
            sp.m_21008_(hand, new ItemStack(Items.f_42747_));
        } else {
            // The hand is occupied: insert the totem into storage, dropping
            // whatever does not fit.
            ItemStack totemRemain = StorageLink.insert(sp, new ItemStack(Items.f_42747_));
            if (!totemRemain.m_41619_()) {
                sp.m_36176_(totemRemain, false);
            }
        }
    }
}
