// Stand-in for Twilight Forest's entry point twilightforest.TwilightForestMod: registers a few of its mobs (ordinary mobs) under the ids this mod looks up.
package twilightforest;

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

@Mod(TwilightForestMod.MODID)
public class TwilightForestMod {
    public static final String MODID = "twilightforest";
    public static final DeferredRegister<EntityType<?>> ENTITIES = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, MODID);

    public static final RegistryObject<EntityType<Mob>> NAGA = mob("naga", 120f);
    public static final RegistryObject<EntityType<Mob>> LICH = mob("lich", 100f);
    public static final RegistryObject<EntityType<Mob>> HYDRA = mob("hydra", 360f);
    public static final RegistryObject<EntityType<Mob>> ALPHA_YETI = mob("alpha_yeti", 200f);
    public static final RegistryObject<EntityType<Mob>> UR_GHAST = mob("ur_ghast", 250f);
    public static final RegistryObject<EntityType<Mob>> KOBOLD = mob("kobold", 13f);

    public TwilightForestMod() {
        ENTITIES.register(FMLJavaModLoadingContext.get().getModEventBus());
    }

    private static RegistryObject<EntityType<Mob>> mob(String name, float maxHealth) {
        ResourceLocation id = new ResourceLocation(MODID, name);
        return ENTITIES.register(name, () -> new EntityType<>(id, Mob::new, MobCategory.MONSTER, 1.0f, 1.0f, maxHealth, MobType.UNDEFINED));
    }
}
