// Stand-in for Minecraft 1.20.1's net.minecraft.world.item.crafting.RecipeManager, written from this mod's calls.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.level.Level;

/**
 * Recipes enter only through add here; Minecraft's load from data packs.
 */
public class RecipeManager {
    private final List<Recipe> recipes = new ArrayList<>();

    public void add(Recipe recipe) {
        recipes.add(recipe);
    }

    @SuppressWarnings("unchecked")
    public <T extends Recipe> Optional<T> m_44015_(RecipeType<T> type, SimpleContainer container, Level level) {
        for (Recipe r : recipes) {
            if (r.m_6671_() == type && r.m_5818_(container, level)) return Optional.of((T) r);
        }
        return Optional.empty();
    }
}
