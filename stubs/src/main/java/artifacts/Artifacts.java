// Stand-in for Artifacts' entry point artifacts.Artifacts: registers a few of its mobs and items (ordinary mobs) under the ids this mod looks up.
package artifacts;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.item.Item;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

@Mod(Artifacts.MODID)
public class Artifacts {
    public static final String MODID = "artifacts";
    public static final DeferredRegister<EntityType<?>> ENTITIES = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, MODID);
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, MODID);

    public static final RegistryObject<EntityType<Mob>> MIMIC = mob("mimic", 60f);
    public static final RegistryObject<Item> POWER_GLOVE = ITEMS.register("power_glove", () -> new Item(new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> FERAL_CLAWS = ITEMS.register("feral_claws", () -> new Item(new Item.Properties().m_41487_(1)));

    public Artifacts() {
        ENTITIES.register(FMLJavaModLoadingContext.get().getModEventBus());
        ITEMS.register(FMLJavaModLoadingContext.get().getModEventBus());
    }

    /**
     * Every mob here is built from the base Mob type rather than Artifacts' own entity classes, so
     * it has none of that mod's mob behavior.
     */
    private static RegistryObject<EntityType<Mob>> mob(String name, float maxHealth) {
        ResourceLocation id = new ResourceLocation(MODID, name);
        return ENTITIES.register(name, () -> new EntityType<>(id, Mob::new, MobCategory.MONSTER, 1.0f, 1.0f, maxHealth, MobType.UNDEFINED));
    }
}
