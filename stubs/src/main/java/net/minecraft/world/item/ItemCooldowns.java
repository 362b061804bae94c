// Stand-in for Minecraft 1.20.1's net.minecraft.world.item.ItemCooldowns, written from this mod's calls.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

public class ItemCooldowns {
    private final Map<Item, Integer> endTicks = new HashMap<>();
    private int tickCount;

    public boolean m_41519_(Item item) {
        Integer end = endTicks.get(item);
        return end != null && end > tickCount;
    }

    public void m_41518_() {
        tickCount++;
        endTicks.values().removeIf(end -> end <= tickCount);
    }

    public void m_41524_(Item item, int ticks) {
        // Minecraft also calls onCooldownStarted here; this stub has no such hook.
        endTicks.put(item, tickCount + ticks);
    }

    public void m_41527_(Item item) {
        endTicks.remove(item);
    }
}
