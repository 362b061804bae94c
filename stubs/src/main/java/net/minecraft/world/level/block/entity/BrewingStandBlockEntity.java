// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.entity.BrewingStandBlockEntity, written from this mod's calls.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;

public class BrewingStandBlockEntity extends BlockEntity {
    private NonNullList<ItemStack> f_58975_ = NonNullList.withSize(5, ItemStack.f_41583_);

    public void setItem(int slot, ItemStack stack) {
        f_58975_.set(slot, stack);
    }

    public ItemStack getItem(int slot) {
        return f_58975_.get(slot);
    }

    /**
     * A finished brew, as Minecraft's doBrew runs it: the bottles in slots 0-2 are brewed (no potion
     * recipes here, so they stay as they are), Forge's PotionBrewEvent.Post gets this stand's own
     * item list, then the ingredient in slot 3 is used up.
     */
    public void brew() {
        net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.brewing.PotionBrewEvent.Post(f_58975_));
        f_58975_.get(3).m_41774_(1);
    }
}
