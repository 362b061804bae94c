// Stand-in for Alex's Caves' entry point com.github.alexmodguy.alexscaves.AlexsCaves: registers a few of its mobs (ordinary mobs) under the ids this mod looks up.
package com.github.alexmodguy.alexscaves;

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

@Mod(AlexsCaves.MODID)
public class AlexsCaves {
    public static final String MODID = "alexscaves";
    public static final DeferredRegister<EntityType<?>> ENTITIES = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, MODID);

    public static final RegistryObject<EntityType<Mob>> TREMORZILLA = mob("tremorzilla", 550f);
    public static final RegistryObject<EntityType<Mob>> SUBTERRANODON = mob("subterranodon", 20f);
    public static final RegistryObject<EntityType<Mob>> MAGNETRON = mob("magnetron", 50f);
    public static final RegistryObject<EntityType<Mob>> NUCLEEPER = mob("nucleeper", 30f);
    public static final RegistryObject<EntityType<Mob>> BRAINIAC = mob("brainiac", 80f);
    public static final RegistryObject<EntityType<Mob>> CORRODENT = mob("corrodent", 20f);
    public static final RegistryObject<EntityType<Mob>> VESPER = mob("vesper", 30f);
    public static final RegistryObject<EntityType<Mob>> DEEP_ONE = mob("deep_one", 20f);
    public static final RegistryObject<EntityType<Mob>> GUMMY_BEAR = mob("gummy_bear", 30f);

    public AlexsCaves() {
        ENTITIES.register(FMLJavaModLoadingContext.get().getModEventBus());
    }

    /**
     * All nine ids are backed by the base Mob type in the MONSTER category, not by Alex's Caves'
     * own entity classes, so none of their behavior is present.
     */
    private static RegistryObject<EntityType<Mob>> mob(String name, float maxHealth) {
        ResourceLocation id = new ResourceLocation(MODID, name);
        return ENTITIES.register(name, () -> new EntityType<>(id, Mob::new, MobCategory.MONSTER, 1.0f, 1.0f, maxHealth, MobType.UNDEFINED));
    }
}
