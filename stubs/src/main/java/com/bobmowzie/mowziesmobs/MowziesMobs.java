// Stand-in for Mowzie's Mobs' entry point com.bobmowzie.mowziesmobs.MowziesMobs: registers a few of its mobs (ordinary mobs) under the ids this mod looks up.
package com.bobmowzie.mowziesmobs;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MobType;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

@Mod(MowziesMobs.MODID)
public class MowziesMobs {
    public static final String MODID = "mowziesmobs";
    public static final DeferredRegister<EntityType<?>> ENTITIES = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, MODID);

    public static final RegistryObject<EntityType<Mob>> FROSTMAW = mob("frostmaw", 250f);
    public static final RegistryObject<EntityType<Mob>> FERROUS_WROUGHTNAUT = mob("ferrous_wroughtnaut", 40f);
    public static final RegistryObject<EntityType<Mob>> FOLIAATH = mob("foliaath", 10f);

    public MowziesMobs() {
        ENTITIES.register(FMLJavaModLoadingContext.get().getModEventBus());
    }

    /**
     * Each id is backed by the base Mob type instead of Mowzie's Mobs' own entity classes, so none
     * of their own behavior exists here.
     */
    private static RegistryObject<EntityType<Mob>> mob(String name, float maxHealth) {
        ResourceLocation id = new ResourceLocation(MODID, name);
        return ENTITIES.register(name, () -> new EntityType<>(id, Mob::new, MobCategory.MONSTER, 1.0f, 1.0f, maxHealth, MobType.UNDEFINED));
    }
}
