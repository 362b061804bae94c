// Stand-in for ProjectE's moze_intel.projecte.api.proxy.IEMCProxy, written from this mod's calls.
package moze_intel.projecte.api.proxy;

import net.minecraft.world.item.ItemStack;

public interface IEMCProxy {
    long getValue(ItemStack stack);
}
