/*
 * Applies server-to-client packets on the client: each handler either opens a screen built from
 * the packet or stores the data in ClientDataStore and then rebuilds whichever mod screen is open
 * so that it redraws from the new data. An open HextechPageScreen is replaced by a fresh instance
 * that copies view state from the old one, while WorldHexScreen is simply recreated. refreshData
 * uses the same rebuild rule, keyed by a module name, without applying any packet data.
 */
package com.cyvalix.client;

import com.cyvalix.Cyvalix;
import com.cyvalix.client.gui.EquipRollScreen;
import com.cyvalix.client.gui.HexTipOverlay;
import com.cyvalix.client.gui.HextechPageScreen;
import com.cyvalix.client.gui.RollScreen;
import com.cyvalix.client.gui.WorldHexScreen;
import com.cyvalix.client.gui.WorldRollScreen;
import com.cyvalix.network.Packets;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

public class ClientPacketHandler {

    /**
     * Picks the equipment roll screen when msg.equip is true and the standard roll screen
     * otherwise; both receive the whole packet.
     */
    public static void openRoll(Packets.S2COpenRoll msg) {
        if (msg.equip) {
            Minecraft.m_91087_().m_91152_(new EquipRollScreen(msg));
        } else {
            Minecraft.m_91087_().m_91152_(new RollScreen(msg));
        }
    }

    public static void syncData(Packets.S2CSyncData msg) {
        // The store is updated before any rebuild, so a page created below already sees the new
        // data.
        ClientDataStore.apply(msg);
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91080_ instanceof HextechPageScreen old) {
            // A new page is built rather than the old one being reused, and copyViewStateFrom
            // carries the old page's view state across so the rebuild keeps the player's place.
            HextechPageScreen fresh = new HextechPageScreen();
            fresh.copyViewStateFrom(old);
            mc.m_91152_(fresh);
        }
        // The pending-request flag is cleared only after the data and any rebuilt page are in
        // place.
        ClientDataStore.requestPendingSync = false;
    }

    public static void syncRegistry(Packets.S2CSyncRegistry msg) {
        ClientDataStore.applyRegistry(msg);
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91080_ instanceof HextechPageScreen old) {
            HextechPageScreen fresh = new HextechPageScreen();
            fresh.copyViewStateFrom(old);
            mc.m_91152_(fresh);
        }
    }

    public static void syncWorldHexes(Packets.S2CSyncWorldHexes msg) {
        ClientDataStore.applyWorld(msg);
        Minecraft mc = Minecraft.m_91087_();
        // World data can appear on both the world panel and the hextech page, so whichever of the
        // two is open is rebuilt.
        if (mc.f_91080_ instanceof WorldHexScreen) {
            mc.m_91152_(new WorldHexScreen());
        } else if (mc.f_91080_ instanceof HextechPageScreen old) {
            HextechPageScreen fresh = new HextechPageScreen();
            fresh.copyViewStateFrom(old);
            mc.m_91152_(fresh);
        }
    }

    /** 打开世界抽卡选项界面。 */
    public static void worldDrawOptions(Packets.S2CWorldDrawOptions msg) {
        Minecraft.m_91087_().m_91152_(new WorldRollScreen(msg));
    }

    /** 客户端接到系统提示：解析组件 → 推入 HUD 提示队列；type 2 为礼物提示。 */
    public static void tip(Packets.S2CTipMessage msg) {
        // Any exception from parsing or pushing is logged and the tip is dropped, so a bad payload
        // never reaches the HUD queue.
        try {
            Component c = Component.Serializer.m_130701_(msg.json);
            if (c != null) {
                String txt = c.getString();
                HexTipOverlay.push(txt, msg.type);
                if (msg.type == 2) Cyvalix.LOGGER.info("[Cyvalix][Tip] gift tip pushed: {}", txt);
            } else {
                Cyvalix.LOGGER.warn("[Cyvalix][Tip] null component json: {}", msg.json);
            }
        } catch (Exception e) {
            Cyvalix.LOGGER.warn("[Cyvalix][Tip] parse failed, tip dropped: {} err={}", msg.json, e.toString());
        }
    }

    public static void refreshData(String module) {
        Minecraft mc = Minecraft.m_91087_();
        // With no screen open there is nothing to rebuild.
        if (mc.f_91080_ == null) return;

        // world 模块只刷新世界海克斯界面
        if ("world".equals(module)) {
            // For "world" only WorldHexScreen is rebuilt; an open HextechPageScreen is left as it
            // is, unlike in syncWorldHexes.
            if (mc.f_91080_ instanceof WorldHexScreen) {
                mc.m_91152_(new WorldHexScreen());
            }
            return;
        }

        // 其他模块：重建当前打开的页面，保留视图状态
        if (mc.f_91080_ instanceof HextechPageScreen old) {
            HextechPageScreen fresh = new HextechPageScreen();
            fresh.copyViewStateFrom(old);
            mc.m_91152_(fresh);
        } else if (mc.f_91080_ instanceof WorldHexScreen) {
            mc.m_91152_(new WorldHexScreen());
        }
    }

}
