// Stand-in for Minecraft 1.20.1 / Forge 47 (com.mojang.logging.LogUtils), written from this mod's calls.
package com.mojang.logging;

public class LogUtils {
}
