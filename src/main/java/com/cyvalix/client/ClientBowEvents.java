/*
 * Client-side handler that undoes the movement slowdown while the local player draws a bow on
 * foot, but only if they hold a bow no-slow hex. hasBowNoSlow checks the hex list mirrored in
 * ClientDataStore.
 */
package com.cyvalix.client;

import com.cyvalix.capability.PlayerData;
import com.cyvalix.hextech.HextechDefinition;

import net.minecraft.client.player.Input;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BowItem;
import net.minecraftforge.client.event.MovementInputUpdateEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * 弓无减速（客户端）：拉弓时移动输入会被原版乘以 0.2。
 * 拥有 bow_noslow 词条时把输入除以 0.2 还原，走 Forge MovementInputUpdateEvent。
 */
public class ClientBowEvents {

    @SubscribeEvent
    public static void onMovementInput(MovementInputUpdateEvent event) {
        Player player = event.getEntity();
        if (player.m_20159_()) return;          // 乘坐时不处理
        if (!player.m_6117_()) return;          // 未在使用物品时不处理
        if (!(player.m_21211_().m_41720_() instanceof BowItem)) return;
        if (!hasBowNoSlow()) return;
        Input input = event.getInput();
        // 撤销使用物品时的 0.2 倍减速
        input.f_108566_ /= 0.2F;
        input.f_108567_ /= 0.2F;
    }

    private static boolean hasBowNoSlow() {
        // A hex matches if its definition's event string contains bow_noslow, or if its id is
        // exactly hex_bow_noslow. The id check still matches when hexDef finds no definition, and
        // an empty hex list returns false.
        for (PlayerData.HexEntry entry : ClientDataStore.hexes) {
            HextechDefinition def = ClientDataStore.hexDef(entry.id);
            if (def != null && def.event != null && def.event.contains("bow_noslow")) return true;
            if ("hex_bow_noslow".equals(entry.id)) return true;
        }
        return false;
    }
}
