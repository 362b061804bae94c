// Stand-in for Goety's entry point com.Polarice3.Goety.Goety: registers a few of its mobs (ordinary mobs) under the ids this mod looks up.
package com.Polarice3.Goety;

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

@Mod(Goety.MODID)
public class Goety {
    public static final String MODID = "goety";
    public static final DeferredRegister<EntityType<?>> ENTITIES = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, MODID);

    public static final RegistryObject<EntityType<Mob>> APOSTLE = mob("apostle", 320f);
    public static final RegistryObject<EntityType<Mob>> WRAITH = mob("wraith", 25f);
    public static final RegistryObject<EntityType<Mob>> ZOMBIE_SERVANT = mob("zombie_servant", 20f);

    public Goety() {
        ENTITIES.register(FMLJavaModLoadingContext.get().getModEventBus());
    }

    /**
     * All three ids get the base Mob type here, not Goety's own entity classes, so none of Goety's
     * behavior comes with them.
     */
    private static RegistryObject<EntityType<Mob>> mob(String name, float maxHealth) {
        ResourceLocation id = new ResourceLocation(MODID, name);
        return ENTITIES.register(name, () -> new EntityType<>(id, Mob::new, MobCategory.MONSTER, 1.0f, 1.0f, maxHealth, MobType.UNDEFINED));
    }
}
