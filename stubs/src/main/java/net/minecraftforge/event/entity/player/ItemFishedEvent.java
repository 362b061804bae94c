// Stand-in for Forge 47's net.minecraftforge.event.entity.player.ItemFishedEvent, written from this mod's calls.
package net.minecraftforge.event.entity.player;

import java.util.List;

import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.eventbus.api.Cancelable;

@Cancelable
public class ItemFishedEvent extends PlayerEvent {
    private final List<ItemStack> stacks;
    private int rodDamage;

    public ItemFishedEvent(List<ItemStack> stacks, int rodDamage, FishingHook hook) {
        // The hook isn't kept, unlike Forge's event with getHookEntity.
        super(hook.m_37168_());
        this.stacks = new java.util.ArrayList<>(stacks);
        this.rodDamage = rodDamage;
    }

    public int getRodDamage() {
        return rodDamage;
    }

    public void damageRodBy(int rodDamage) {
        this.rodDamage = rodDamage;
    }

    public List<ItemStack> getDrops() {
        return stacks;
    }
}
