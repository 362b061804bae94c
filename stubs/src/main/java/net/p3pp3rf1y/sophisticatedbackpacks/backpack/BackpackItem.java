// Stand-in for Sophisticated Backpacks' net.p3pp3rf1y.sophisticatedbackpacks.backpack.BackpackItem, written from this mod's calls.
package net.p3pp3rf1y.sophisticatedbackpacks.backpack;

import net.minecraft.core.Direction;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ICapabilityProvider;
import net.minecraftforge.common.util.LazyOptional;
import net.p3pp3rf1y.sophisticatedbackpacks.api.CapabilityBackpackWrapper;
import net.p3pp3rf1y.sophisticatedbackpacks.backpack.wrapper.BackpackWrapper;
import net.p3pp3rf1y.sophisticatedbackpacks.backpack.wrapper.IBackpackWrapper;

public class BackpackItem extends Item {
    private final int numberOfSlots;

    public BackpackItem(int numberOfSlots) {
        super(new Item.Properties().m_41487_(1));
        this.numberOfSlots = numberOfSlots;
    }

    public ICapabilityProvider createProvider(ItemStack stack) {
        LazyOptional<IBackpackWrapper> wrapper = LazyOptional.of(() -> new BackpackWrapper(stack, numberOfSlots));
        return new ICapabilityProvider() {
            @Override
            public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side) {
                return CapabilityBackpackWrapper.BACKPACK_WRAPPER_CAPABILITY.orEmpty(cap, wrapper);
            }
        };
    }
}
