/*
 * Client hooks that open the mod's screens. Each client tick drains three key bindings, and when
 * an inventory or crafting screen is built two tab buttons are added to it. Before opening the
 * main or world screen, the code asks the server for a fresh sync, and the main path also sets
 * requestPendingSync so that screen knows a reply is owed. While connected to a server that has
 * sent no data, the two main keys only show a message and no tabs are added. TabButton draws a
 * flat custom tab.
 */
package com.cyvalix.client;

import com.cyvalix.Cyvalix;
import com.cyvalix.client.gui.HexFonts;
import com.cyvalix.client.gui.HexLayoutScreen;
import com.cyvalix.client.gui.HextechPageScreen;
import com.cyvalix.client.gui.WorldHexScreen;
import com.cyvalix.config.HexConfig;
import com.cyvalix.network.PacketHandler;
import com.cyvalix.network.Packets;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.CraftingScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class ClientEvents {

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Tick events fire twice per tick, so filtering on END makes the work run once.
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        // Without a local player there is nothing to show a message to, so no key is handled.
        if (mc.f_91074_ == null) return;
        // 已连接但尚未收到服务端数据（服务端未装本模组）：只提示，不打开界面
        boolean serverMissing = mc.m_91403_() != null && !ClientDataStore.serverPresent;
        // The while loop consumes every queued press of the key, and the instanceof check skips
        // opening when this screen is already showing.
        while (ClientKeybinds.OPEN_HEXTECH.m_90859_()) {
            if (serverMissing) {
                mc.f_91074_.m_5661_(
                        net.minecraft.network.chat.Component.m_237115_("message.cyvalix.server_missing"), true);
                continue;
            }
            if (!(mc.f_91080_ instanceof HextechPageScreen)) {
                // Set whether or not a request goes out, because the request is skipped when there
                // is no connection.
                ClientDataStore.requestPendingSync = true;
                if (mc.m_91403_() != null) {
                    PacketHandler.CHANNEL.sendToServer(new Packets.C2SRequestSync());
                }
                mc.m_91152_(new HextechPageScreen());
            }
        }
        while (ClientKeybinds.OPEN_WORLD_HEX.m_90859_()) {
            if (serverMissing) {
                mc.f_91074_.m_5661_(
                        net.minecraft.network.chat.Component.m_237115_("message.cyvalix.server_missing"), true);
                continue;
            }
            // Unlike the main screen path, this path does not set requestPendingSync.
            if (!(mc.f_91080_ instanceof WorldHexScreen)) {
                if (mc.m_91403_() != null) {
                    PacketHandler.CHANNEL.sendToServer(new Packets.C2SRequestSync());
                }
                mc.m_91152_(new WorldHexScreen());
            }
        }
        // 布局编辑器
        while (ClientKeybinds.OPEN_LAYOUT.m_90859_()) {
            // Not blocked by serverMissing, unlike the other two keys, and the screen is built
            // with a null argument.
            if (!(mc.f_91080_ instanceof HexLayoutScreen)) {
                mc.m_91152_(new HexLayoutScreen(null));
            }
        }
    }

    @SubscribeEvent
    public static void onScreenInit(ScreenEvent.Init.Post event) {
        Screen screen = event.getScreen();
        boolean isInv = screen instanceof InventoryScreen;
        boolean isCraft = screen instanceof CraftingScreen;
        if (!isInv && !isCraft) return;
        // 已连接但服务端未装本模组：不注入页签
        if (Minecraft.m_91087_().m_91403_() != null && !ClientDataStore.serverPresent) return;

        // Centres a 176 by 166 box, the inventory background size. For example, a width of 480
        // gives a guiLeft of (480 - 176) / 2 = 152.
        int guiLeft = (screen.f_96543_ - 176) / 2;
        int guiTop = (screen.f_96544_ - 166) / 2;
        // A config value above 0 is a position in units of 1/4000 of the screen: TAB_X 1000 on a
        // 480-wide screen gives 1000 * 480 / 4000 = 120. A value of 0 or less falls back to 124
        // and -28, which places the tab 28 pixels above the box.
        int tabX = HexConfig.TAB_X.get() > 0
                ? (int)(HexConfig.TAB_X.get() * screen.f_96543_ / 4000.0) : 124;
        int tabY = HexConfig.TAB_Y.get() > 0
                ? (int)(HexConfig.TAB_Y.get() * screen.f_96544_ / 4000.0) : -28;
        TabButton btn = new TabButton(
                guiLeft + tabX, guiTop + tabY,
                Component.m_237115_("cyvalix.gui.main_tab"),
                b -> {
                    ClientDataStore.requestPendingSync = true;
                    if (Minecraft.m_91087_().m_91403_() != null) {
                        PacketHandler.CHANNEL.sendToServer(new Packets.C2SRequestSync());
                    }
                    Minecraft.m_91087_().m_91152_(new HextechPageScreen());
                });
        event.addListener(btn);
        // The world tab sits 26 to the right of the main tab, which is the 24-pixel button width
        // plus a 2-pixel gap.
        TabButton worldBtn = new TabButton(
                guiLeft + tabX + 26, guiTop + tabY,
                Component.m_237115_("cyvalix.gui.world_tab"),
                b -> {
                    if (Minecraft.m_91087_().m_91403_() != null) {
                        PacketHandler.CHANNEL.sendToServer(new Packets.C2SRequestSync());
                    }
                    Minecraft.m_91087_().m_91152_(new WorldHexScreen());
                });
        event.addListener(worldBtn);
        // Logged every time a matching screen is initialised, including on window resizes.
        Cyvalix.LOGGER.info("[Cyvalix] 背包/合成页签注入成功 x={} y={} screen={}",
                btn.m_252754_(), btn.m_252907_(),
                screen.getClass().getSimpleName());
    }

    /** 自绘页签按钮：纯色底加居中字形，不使用原版按钮贴图。 */
    static class TabButton extends Button {
        private final Component glyph;

        /**
         * The short constructor uses a diamond as the tab's glyph.
         */
        TabButton(int x, int y, net.minecraft.client.gui.components.Button.OnPress onPress) {
            this(x, y, Component.m_237113_("◆"), onPress);
        }

        TabButton(int x, int y, Component glyph,
                  net.minecraft.client.gui.components.Button.OnPress onPress) {
            // Every tab is a fixed 24 by 24 square, and that size sets the 26-pixel spacing used
            // for the second tab.
            super(x, y, 24, 24, glyph, onPress, f_252438_);
            this.glyph = glyph;
        }

        @Override
        public void m_87963_(GuiGraphics g, int mx, int my, float pt) {
            // 底色（悬停时换色）与顶边
            int bg = m_198029_() ? 0xFF1E3A5F : 0xAA0B1530;
            g.m_280509_(m_252754_(), m_252907_(), m_252754_() + f_93618_,
                    m_252907_() + f_93619_, bg);
            // The second fill is one pixel high and forms the blue top edge over the background.
            g.m_280509_(m_252754_(), m_252907_(), m_252754_() + f_93618_,
                    m_252907_() + 1, 0xFF1E6FE8);
            // 居中绘制字形
            HexFonts.centered(g, glyph, m_252754_() + f_93618_ / 2,
                    m_252907_() + 6, 0xFF9FB6FF, false);
        }
    }
}
