// Stand-in for Minecraft 1.20.1's com.mojang.blaze3d.platform.InputConstants, written from this mod's calls.
package com.mojang.blaze3d.platform;

public class InputConstants {
    public static enum Type {
        KEYSYM,
        SCANCODE,
        MOUSE
    }
}
