// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.entity.BrewingStandBlockEntity, written from this mod's calls.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;

public class BrewingStandBlockEntity extends BlockEntity {
    private NonNullList<ItemStack> f_58975_ = NonNullList.withSize(5, ItemStack.f_41583_);

    public void setItem(int slot, ItemStack stack) {
        f_58975_.set(slot, stack);
    }
}
