// Stand-in for L_Ender's Cataclysm's entry point com.github.L_Ender.cataclysm.Cataclysm: registers a few of its mobs (ordinary mobs) under the ids this mod looks up.
package com.github.L_Ender.cataclysm;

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

@Mod(Cataclysm.MODID)
public class Cataclysm {
    public static final String MODID = "cataclysm";
    public static final DeferredRegister<EntityType<?>> ENTITIES = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, MODID);

    public static final RegistryObject<EntityType<Mob>> IGNIS = mob("ignis", 300f);
    public static final RegistryObject<EntityType<Mob>> ENDER_GOLEM = mob("ender_golem", 150f);
    public static final RegistryObject<EntityType<Mob>> THE_LEVIATHAN = mob("the_leviathan", 350f);

    public Cataclysm() {
        ENTITIES.register(FMLJavaModLoadingContext.get().getModEventBus());
    }

    /**
     * Each id gets the base Mob type rather than Cataclysm's own entity classes, so these mobs
     * have none of their real attacks here.
     */
    private static RegistryObject<EntityType<Mob>> mob(String name, float maxHealth) {
        ResourceLocation id = new ResourceLocation(MODID, name);
        return ENTITIES.register(name, () -> new EntityType<>(id, Mob::new, MobCategory.MONSTER, 1.0f, 1.0f, maxHealth, MobType.UNDEFINED));
    }
}
