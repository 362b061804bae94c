/*
 * Credits a used stack of coins to the player's PlayerData and adds a translated tooltip line.
 * When the code runs for a ServerPlayer, the whole stack count goes to addCoins,
 * HextechEvents.sync pushes the change to the player, a message reports the count, and the stack
 * is then shrunk by that same count.
 */
package com.cyvalix.item;

import com.cyvalix.capability.ModCapabilities;
import com.cyvalix.capability.PlayerData;
import com.cyvalix.event.HextechEvents;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * 金币道具。
 * 右键存入金币（整组消耗，全部入账）。
 */
public class HexCoinItem extends Item {

    public HexCoinItem() {
        super(new Item.Properties());
    }

    @Override
    public void m_7373_(ItemStack stack, Level level,
                        List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("item.hexworkshop.hex_coin.tooltip"));
        super.m_7373_(stack, level, tooltip, flag);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // The deposit runs only when the level flag is false and the player is a ServerPlayer;
        // otherwise the stack is returned unchanged.
        if (!level.f_46443_ && player instanceof ServerPlayer sp) {
            PlayerData data = ModCapabilities.get(sp);
            // A player without PlayerData gets no credit and keeps the stack.
            if (data != null) {
                int count = stack.m_41613_();
                data.addCoins(count);
                // Sync runs after addCoins so the new total goes out; for example, a stack of 64
                // adds 64 coins.
                HextechEvents.sync(sp);
                sp.m_5661_(Component.m_237110_("message.cyvalix.deposited", count), true);
                // Shrinking happens last, after count has been used for the credit and the
                // message.
                stack.m_41774_(count); // 直接清空整组
            }
        }
        return InteractionResultHolder.m_19092_(stack, level.f_46443_);
    }
}
