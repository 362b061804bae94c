// Stand-in for Minecraft 1.20.1's net.minecraft.client.Options, written from this mod's calls.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.Arrays;

import org.lwjgl.glfw.GLFW;

public class Options {
    public String f_92075_ = "en_us";
    /** E: opens the inventory (Minecraft.tick). */
    public final KeyMapping keyInventory = new KeyMapping("key.inventory", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_E, "key.categories.inventory");
    public KeyMapping[] f_92059_ = {keyInventory};

    public void addKeyMapping(KeyMapping key) {
        f_92059_ = Arrays.copyOf(f_92059_, f_92059_.length + 1);
        f_92059_[f_92059_.length - 1] = key;
    }
}
