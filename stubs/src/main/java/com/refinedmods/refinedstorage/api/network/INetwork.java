// Stand-in for Refined Storage's com.refinedmods.refinedstorage.api.network.INetwork, written from this mod's calls.
package com.refinedmods.refinedstorage.api.network;

import com.refinedmods.refinedstorage.api.util.Action;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public interface INetwork {
    BlockPos getPosition();

    Level getLevel();

    ItemStack insertItem(ItemStack stack, int size, Action action);
}
