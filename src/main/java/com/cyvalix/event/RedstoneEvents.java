/*
 * Gives the right-clicking server player a short status effect when the clicked block is one of
 * eight redstone component types and the player's redstone_boost value is above zero. The checks
 * run cheapest first: side, player type, block type, then the capability lookup. The event is
 * never cancelled, so the component still reacts to the click as usual.
 */
package com.cyvalix.event;

import com.cyvalix.capability.ModCapabilities;
import com.cyvalix.capability.PlayerData;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.ButtonBlock;
import net.minecraft.world.level.block.ComparatorBlock;
import net.minecraft.world.level.block.DaylightDetectorBlock;
import net.minecraft.world.level.block.LeverBlock;
import net.minecraft.world.level.block.PressurePlateBlock;
import net.minecraft.world.level.block.RedStoneWireBlock;
import net.minecraft.world.level.block.RepeaterBlock;
import net.minecraft.world.level.block.TargetBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/** Redstone mastery: when a right-click target is a redstone component while
 *  the player has {@code redstone_boost}, the player gains a brief Haste
 *  effect (the component itself is unaffected). */
public class RedstoneEvents {

    @SubscribeEvent
    public void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        // Client-side calls return at once, so only the server applies the effect.
        if (event.getSide().isClient()) return;
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        BlockState state = event.getLevel().m_8055_(event.getPos());
        Block block = state.m_60734_();
        // instanceof also accepts subclasses of each listed block class.
        boolean redstone =
                block instanceof LeverBlock
                || block instanceof ButtonBlock
                || block instanceof RepeaterBlock
                || block instanceof ComparatorBlock
                || block instanceof PressurePlateBlock
                || block instanceof RedStoneWireBlock
                || block instanceof DaylightDetectorBlock
                || block instanceof TargetBlock;
        if (!redstone) return;
        PlayerData data = ModCapabilities.get(sp);
        // A missing capability and a value of zero or less both mean the perk has not been earned.
        if (data == null || HextechEvents.effect(data, "redstone_boost") <= 0) return;
        // Amplifier 0 with a duration of 100 ticks gives the lowest level for five seconds, and
        // each qualifying click applies it again.
        sp.m_7292_(new MobEffectInstance(MobEffects.f_19598_, 100, 0));
    }
}
