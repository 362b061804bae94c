package com.cyvalix.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import org.lwjgl.glfw.GLFW;

/**
 * 客户端快捷键，统一经 {@link #onKeyRegister} 注册。
 */
public class ClientKeybinds {

    /** H 键：打开海克斯科技页面。 */
    public static final KeyMapping OPEN_HEXTECH = new KeyMapping(
            "key.cyvalix.open_hextech", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_H,
            "key.categories.cyvalix");

    /** K 键：打开世界海克斯面板。 */
    public static final KeyMapping OPEN_WORLD_HEX = new KeyMapping(
            "key.cyvalix.open_world", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_K,
            "key.categories.cyvalix");

    /** L 键：打开布局编辑器。 */
    public static final KeyMapping OPEN_LAYOUT = new KeyMapping(
            "key.cyvalix.open_layout", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_L,
            "key.categories.cyvalix");

    /**
     * Registered on the mod event bus by ClientSetup.init. A new KeyMapping field also needs its
     * own register call here. All three mappings share the key.categories.cyvalix category.
     */
    @SubscribeEvent
    public static void onKeyRegister(RegisterKeyMappingsEvent event) {
        event.register(OPEN_HEXTECH);
        event.register(OPEN_WORLD_HEX);
        event.register(OPEN_LAYOUT);
    }

}
