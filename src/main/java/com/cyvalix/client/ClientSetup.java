/*
 * Wires the client side in at startup, putting each piece on the bus that delivers its events.
 * Event handler classes go on the Forge game bus, and key mappings go on the mod event bus. The
 * config screen is registered only when Cloth Config is present.
 */
package com.cyvalix.client;

import com.cyvalix.client.gui.HexConfigScreen;
import com.cyvalix.client.gui.HexHealthOverlay;
import com.cyvalix.client.gui.HexTipOverlay;
import com.cyvalix.hextech.HextechRegistry;

import net.minecraftforge.client.ConfigScreenHandler;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

/**
 * 客户端专属初始化。
 * init() 负责：① 注入注册表查询回调 ② 注册客户端事件监听器与快捷键 ③ 装有 Cloth Config 时注册配置界面。
 */
public class ClientSetup {

    public static void init() {
        // 注入客户端注册表到 HextechRegistry（通过 ClientDataStore）
        HextechRegistry.setExtraDefLookup(id -> ClientDataStore.hexRegistryCache.get(id));

        // 注册客户端事件监听器
        MinecraftForge.EVENT_BUS.register(ClientEvents.class);
        MinecraftForge.EVENT_BUS.register(ClientBowEvents.class);
        MinecraftForge.EVENT_BUS.register(HexTipOverlay.class);
        MinecraftForge.EVENT_BUS.register(HexHealthOverlay.class);

        // 快捷键在模组总线上经 RegisterKeyMappingsEvent 注册（ClientKeybinds）
        FMLJavaModLoadingContext.get().getModEventBus().register(ClientKeybinds.class);

        // Cloth Config 配置界面（仅在该模组已加载时注册）
        if (ModList.get().isLoaded("cloth_config")) {
            registerClothConfigScreen();
        }
    }

    private static void registerClothConfigScreen() {
        // The factory ignores the Minecraft argument and passes only the parent screen to
        // HexConfigScreen.create.
        ModLoadingContext.get().registerExtensionPoint(
                ConfigScreenHandler.ConfigScreenFactory.class,
                () -> new ConfigScreenHandler.ConfigScreenFactory((mc, screen) -> HexConfigScreen.create(screen)));
    }

}
