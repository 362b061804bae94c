/*
 * Once a second on the server, bees near a player with bee_friend drop any aggro aimed at that
 * player.
 */
package com.cyvalix.event;

import com.cyvalix.capability.ModCapabilities;
import com.cyvalix.capability.PlayerData;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.animal.Bee;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * bee_friend — bees within 10 blocks that target or are angry at the player drop their aggro.
 */
public class BeeEvents {

    @SubscribeEvent
    public void onPlayerTick(net.minecraftforge.event.TickEvent.PlayerTickEvent event) {
        if (event.phase != net.minecraftforge.event.TickEvent.Phase.END) return;
        if (event.side.isClient() || !(event.player instanceof ServerPlayer sp)) return;
        // The tick counter modulo 20 limits the scan to one pass per 20 ticks.
        if (sp.f_19797_ % 20 != 0) return;
        PlayerData data = ModCapabilities.get(sp);
        if (data == null) return;
        if (HextechEvents.effect(data, "bee_friend") <= 0) return;

        // The search area is the player's bounding box grown by 10 blocks on each axis.
        AABB box = sp.m_20191_().m_82400_(10.0);
        List<Bee> bees = sp.m_9236_().m_45976_(Bee.class, box);
        for (Bee bee : bees) {
            // A bee counts if it targets the player directly or holds the player's UUID, so a bee
            // that is angry but not targeting now is also caught.
            boolean aggroedToMe = bee.m_5448_() == sp
                    || (bee.m_6120_() != null
                        && bee.m_6120_().equals(sp.m_20148_()));
            if (aggroedToMe) {
                bee.m_6710_(null);
                bee.m_6925_(null);
                bee.m_7870_(0);
            }
        }
    }
}
