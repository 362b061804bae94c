// Stand-in for Forge 47's net.minecraftforge.event.brewing.PotionBrewEvent, written from this mod's calls.
package net.minecraftforge.event.brewing;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.eventbus.api.Event;

public class PotionBrewEvent extends Event {
    private final NonNullList<ItemStack> stacks;

    public PotionBrewEvent(NonNullList<ItemStack> stacks) {
        this.stacks = stacks;
    }

    public ItemStack getItem(int index) {
        return index < 0 || index >= stacks.size() ? ItemStack.f_41583_ : stacks.get(index);
    }

    public int getLength() {
        return stacks.size();
    }

    public static class Post extends PotionBrewEvent {
        public Post(NonNullList<ItemStack> stacks) {
            super(stacks);
        }
    }
}
