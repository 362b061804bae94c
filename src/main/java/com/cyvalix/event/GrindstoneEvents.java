package com.cyvalix.event;

import com.cyvalix.Cyvalix;
import com.cyvalix.capability.ModCapabilities;
import com.cyvalix.capability.PlayerData;
import com.cyvalix.link.StorageLink;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.GrindstoneMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraftforge.event.GrindstoneEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Grindstone holders:
 *  - Grind Refund (XP): extra XP on taking the result (multiplier, rounded)
 *  - Lucky Book: chance to also return an enchanted book
 */
public class GrindstoneEvents {

    /**
     * The event carries no player, so the owner is found by scanning every player's open
     * grindstone menu.
     */
    @SubscribeEvent
    public void onTakeItem(GrindstoneEvent.OnTakeItem event) {
        // resolve the owner via the active grindstone menu attached to the server-side player
        MinecraftServer server = Cyvalix.SERVER;
        // Nothing happens until the server reference has been set.
        if (server == null) return;
        ServerPlayer owner = null;
        for (ServerPlayer sp : server.m_6846_().m_11314_()) {
            if (sp.f_36096_ instanceof GrindstoneMenu menu) {
                // This compares by identity (==), so a player matches only if slots 0 and 1 hold
                // these exact stack objects. The first match wins.
                if (menu.m_38853_(0).m_7993_() == event.getTopItem()
                        && menu.m_38853_(1).m_7993_() == event.getBottomItem()) {
                    owner = sp;
                    break;
                }
            }
        }
        if (owner == null) return;

        PlayerData data = ModCapabilities.get(owner);
        if (data == null) return;

        // Grind Refund: add extra XP as a multiple of the printed XP, rounded
        double mult = HextechEvents.effect(data, "grind_xp");
        if (mult > 0) {
            int base = event.getXp();
            // With base 7 and mult 0.5, the XP is 7 + round(3.5) = 11. A base of 0 stays 0.
            event.setXp(base + (int) Math.round(base * mult));
        }

        // Lucky Book: chance to grant a book enchanted at level 30
        double book = HextechEvents.effect(data, "grind_book");
        // This roll is separate from the XP refund; both can apply on the same take.
        if (book > 0 && owner.m_217043_().m_188501_() < (float) book) {
            // Enchants a book at level 30 with false passed as the last flag; the enchanted book comes
            // back as a new stack. The result goes through the storage link, and any remainder goes
            // to the player.
            ItemStack bk = EnchantmentHelper.m_220292_(owner.m_217043_(), new ItemStack(Items.f_42517_), 30, false);
            ItemStack bkRemain = StorageLink.insert(owner, bk);
            if (!bkRemain.m_41619_()) owner.m_36176_(bkRemain, false);
        }
    }
}
