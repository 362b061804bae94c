// Stand-in for Minecraft 1.20.1's net.minecraft.world.inventory.ResultSlot (with Forge's crafting event), the crafting result slot the tests take from.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

public class ResultSlot extends Slot {
    /** The player takes the crafted result out: Forge's PlayerEvent.ItemCraftedEvent, then the slot is empty. */
    public void m_142406_(Player player, ItemStack stack) {
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.ItemCraftedEvent(player, stack));
        set(ItemStack.f_41583_);
    }
}
