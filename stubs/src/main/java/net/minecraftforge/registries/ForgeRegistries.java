// Stand-in for Forge 47's net.minecraftforge.registries.ForgeRegistries, written from this mod's calls.
package net.minecraftforge.registries;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

public class ForgeRegistries {
    public static final IForgeRegistry<Item> ITEMS = ForgeRegistry.create(new ResourceLocation("minecraft", "item"),
            new ResourceLocation("minecraft", "air"), () -> Items.vanilla().forEach(ForgeRegistries.ITEMS::register), (id, item) -> item.setId(id));
    public static final IForgeRegistry<EntityType<?>> ENTITY_TYPES = ForgeRegistry.create(new ResourceLocation("minecraft", "entity_type"),
            new ResourceLocation("minecraft", "pig"), () -> EntityType.BY_ID.forEach(ForgeRegistries.ENTITY_TYPES::register), null);
    /**
     * With no bootstrap, this registry starts empty and has no default entry, unlike Forge, where
     * it holds the vanilla attributes.
     */
    public static final IForgeRegistry<Attribute> ATTRIBUTES = ForgeRegistry.create(new ResourceLocation("minecraft", "attribute"),
            null, null, null);
}
