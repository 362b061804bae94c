// Stand-in for Alex's Mobs' entry point com.github.alexthe666.alexsmobs.AlexsMobs: registers a few of its mobs (ordinary mobs) under the ids this mod looks up.
package com.github.alexthe666.alexsmobs;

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

@Mod(AlexsMobs.MODID)
public class AlexsMobs {
    public static final String MODID = "alexsmobs";
    public static final DeferredRegister<EntityType<?>> ENTITIES = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, MODID);

    public static final RegistryObject<EntityType<Mob>> GORILLA = mob("gorilla", 30f);
    public static final RegistryObject<EntityType<Mob>> RATTLESNAKE = mob("rattlesnake", 8f);
    public static final RegistryObject<EntityType<Mob>> CROW = mob("crow", 8f);
    public static final RegistryObject<EntityType<Mob>> CATFISH = mob("catfish", 12f);
    public static final RegistryObject<EntityType<Mob>> ELEPHANT = mob("elephant", 85f);
    public static final RegistryObject<EntityType<Mob>> VOID_WORM = mob("void_worm", 160f);

    public AlexsMobs() {
        ENTITIES.register(FMLJavaModLoadingContext.get().getModEventBus());
    }

    /**
     * Every id, including the elephant and the catfish, is registered as a MONSTER built on the
     * base Mob type, while Alex's Mobs uses its own classes for these.
     */
    private static RegistryObject<EntityType<Mob>> mob(String name, float maxHealth) {
        ResourceLocation id = new ResourceLocation(MODID, name);
        return ENTITIES.register(name, () -> new EntityType<>(id, Mob::new, MobCategory.MONSTER, 1.0f, 1.0f, maxHealth, MobType.UNDEFINED));
    }
}
