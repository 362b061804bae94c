// Stand-in for Minecraft 1.20.1's net.minecraft.client.KeyMapping, written from this mod's calls.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.List;

public class KeyMapping {
    private static final List<KeyMapping> ALL = new ArrayList<>();

    private final String name;
    private final int defaultKey;
    private final String category;
    private int clickCount;
    private boolean down;

    public KeyMapping(String name, InputConstants.Type type, int defaultKey, String category) {
        this.name = name;
        this.defaultKey = defaultKey;
        this.category = category;
        // Ignores the input type and lists every mapping, duplicates included, whereas Minecraft
        // keeps one mapping per name in a map.
        synchronized (ALL) {
            ALL.add(this);
        }
    }

    public boolean m_90859_() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    public String getName() { return name; }

    public String getCategory() { return category; }

    public int getDefaultKey() { return defaultKey; }

    public boolean isDown() { return down; }

    public void press() {
        clickCount++;
        down = true;
    }

    public void release() {
        down = false;
    }

    public static void releaseAll() {
        synchronized (ALL) {
            for (KeyMapping k : ALL) {
                k.clickCount = 0;
                k.down = false;
            }
        }
    }
}
