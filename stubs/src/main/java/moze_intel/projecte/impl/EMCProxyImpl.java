// Stand-in for ProjectE's moze_intel.projecte.impl.EMCProxyImpl, written from this mod's calls.
package moze_intel.projecte.impl;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import moze_intel.projecte.api.proxy.IEMCProxy;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public enum EMCProxyImpl implements IEMCProxy {
    INSTANCE;

    private final Map<Item, Long> values = new ConcurrentHashMap<>();

    /**
     * Values exist only as set here, whereas ProjectE maps them from recipes and its
     * configuration.
     */
    public void setValue(Item item, long emc) {
        if (emc > 0) values.put(item, emc);
        else values.remove(item);
    }

    @Override
    public long getValue(ItemStack stack) {
        if (stack == null || stack.m_41619_()) return 0L;
        return values.getOrDefault(stack.m_41720_(), 0L);
    }
}
