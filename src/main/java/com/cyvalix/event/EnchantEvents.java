package com.cyvalix.event;

import com.cyvalix.capability.ModCapabilities;
import com.cyvalix.capability.PlayerData;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.enchanting.EnchantmentLevelSetEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Enchant Boost: raises the enchantment level offered by a table when the nearest
 * player within 5 blocks has the effect.
 */
public class EnchantEvents {

    @SubscribeEvent
    public void onEnchantLevelSet(EnchantmentLevelSetEvent event) {
        BlockPos pos = event.getPos();
        // The search is centred on the middle of the table's block, with radius 5, and only server
        // players count. Only the player returned here is checked, not others in range.
        Player nearest = event.getLevel().m_5788_(
                pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, 5.0,
                e -> e instanceof ServerPlayer);
        if (!(nearest instanceof ServerPlayer sp)) return;

        PlayerData data = ModCapabilities.get(sp);
        if (data == null) return;
        double boost = HextechEvents.effect(data, "enchant_boost");
        if (boost <= 0) return;

        // inflate the granted level: base + boost
        event.setEnchantLevel(event.getEnchantLevel() + (int) boost);
    }
}
