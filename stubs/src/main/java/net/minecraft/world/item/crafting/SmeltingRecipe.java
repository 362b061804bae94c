// Stand-in for Minecraft 1.20.1's net.minecraft.world.item.crafting.SmeltingRecipe, written from this mod's calls.
package net.minecraft.world.item.crafting;

import net.minecraft.core.RegistryAccess;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class SmeltingRecipe implements Recipe {
    private final Item ingredient;
    private final ItemStack result;

    public SmeltingRecipe(Item ingredient, ItemStack result) {
        this.ingredient = ingredient;
        this.result = result;
    }

    @Override
    public boolean m_5818_(SimpleContainer container, Level level) {
        return container.m_8020_(0).m_150930_(ingredient);
    }

    @Override
    public ItemStack m_8043_(RegistryAccess access) {
        // Hands out a copy; Minecraft's cooking recipes return the stored result stack itself.
        return result.m_41777_();
    }

    @Override
    public RecipeType<?> m_6671_() {
        return RecipeType.f_44108_;
    }
}
