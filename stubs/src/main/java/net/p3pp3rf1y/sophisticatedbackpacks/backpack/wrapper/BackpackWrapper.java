// Stand-in for Sophisticated Backpacks' net.p3pp3rf1y.sophisticatedbackpacks.backpack.wrapper.BackpackWrapper, written from this mod's calls.
package net.p3pp3rf1y.sophisticatedbackpacks.backpack.wrapper;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.p3pp3rf1y.sophisticatedcore.inventory.IItemHandlerSimpleInserter;

public class BackpackWrapper implements IBackpackWrapper {
    private static final String CONTENTS_UUID = "contentsUuid";

    private final ItemStack backpack;
    private final int slots;

    public BackpackWrapper(ItemStack backpack, int slots) {
        this.backpack = backpack;
        this.slots = slots;
    }

    /**
     * Returns stored contents directly; the real wrapper routes input and output through the
     * backpack's upgrades.
     */
    @Override
    public IItemHandlerSimpleInserter getInventoryForInputOutput() {
        CompoundTag tag = backpack.m_41784_();
        String id = tag.m_128461_(CONTENTS_UUID);
        if (id.isEmpty()) {
            id = UUID.randomUUID().toString();
            tag.m_128359_(CONTENTS_UUID, id);
        }
        return BackpackStorage.getOrCreateContents(UUID.fromString(id), slots);
    }
}
