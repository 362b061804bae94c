// Stand-in for Ice and Fire's com.github.alexthe666.iceandfire.entity.IafEntityRegistry, written from this mod's calls.
package com.github.alexthe666.iceandfire.entity;

import com.github.alexthe666.iceandfire.IceAndFire;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MobType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class IafEntityRegistry {
    public static final DeferredRegister<EntityType<?>> ENTITIES = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, IceAndFire.MODID);

    /**
     * The three dragons are bare subclasses of EntityDragonBase with the same fixed size arguments
     * as every other entry, so they lack Ice and Fire's dragon growth, riding and breath attacks.
     */
    public static final RegistryObject<EntityType<EntityFireDragon>> FIRE_DRAGON = register("fire_dragon", EntityFireDragon::new, MobCategory.CREATURE, 500f, MobType.UNDEFINED);
    public static final RegistryObject<EntityType<EntityIceDragon>> ICE_DRAGON = register("ice_dragon", EntityIceDragon::new, MobCategory.CREATURE, 500f, MobType.UNDEFINED);
    public static final RegistryObject<EntityType<EntityLightningDragon>> LIGHTNING_DRAGON = register("lightning_dragon", EntityLightningDragon::new, MobCategory.CREATURE, 500f, MobType.UNDEFINED);
    /**
     * From here on every id uses the base Mob type instead of Ice and Fire's own entity classes,
     * so only the id, category, health and mob type carry over.
     */
    public static final RegistryObject<EntityType<Mob>> HYDRA = register("hydra", Mob::new, MobCategory.MONSTER, 250f, MobType.UNDEFINED);
    public static final RegistryObject<EntityType<Mob>> SEA_SERPENT = register("sea_serpent", Mob::new, MobCategory.WATER_CREATURE, 100f, MobType.UNDEFINED);
    public static final RegistryObject<EntityType<Mob>> CYCLOPS = register("cyclops", Mob::new, MobCategory.MONSTER, 150f, MobType.UNDEFINED);
    public static final RegistryObject<EntityType<Mob>> GORGON = register("gorgon", Mob::new, MobCategory.MONSTER, 100f, MobType.UNDEFINED);
    public static final RegistryObject<EntityType<Mob>> AMPHITHERE = register("amphithere", Mob::new, MobCategory.CREATURE, 50f, MobType.UNDEFINED);
    public static final RegistryObject<EntityType<Mob>> GHOST = register("ghost", Mob::new, MobCategory.MONSTER, 30f, MobType.f_21641_);
    public static final RegistryObject<EntityType<Mob>> GHOST_SWORD = register("ghost_sword", Mob::new, MobCategory.MISC, 1f, MobType.UNDEFINED);
    public static final RegistryObject<EntityType<Mob>> MYRMEX_QUEEN = register("myrmex_queen", Mob::new, MobCategory.CREATURE, 120f, MobType.f_21642_);
    public static final RegistryObject<EntityType<Mob>> MYRMEX_ROYAL = register("myrmex_royal", Mob::new, MobCategory.CREATURE, 50f, MobType.f_21642_);
    public static final RegistryObject<EntityType<Mob>> MYRMEX_SOLDIER = register("myrmex_soldier", Mob::new, MobCategory.CREATURE, 40f, MobType.f_21642_);
    public static final RegistryObject<EntityType<Mob>> MYRMEX_WORKER = register("myrmex_worker", Mob::new, MobCategory.CREATURE, 20f, MobType.f_21642_);
    public static final RegistryObject<EntityType<Mob>> MYRMEX_SENTINEL = register("myrmex_sentinel", Mob::new, MobCategory.CREATURE, 60f, MobType.f_21642_);
    public static final RegistryObject<EntityType<Mob>> MYRMEX_SWARMER = register("myrmex_swarmer", Mob::new, MobCategory.CREATURE, 5f, MobType.f_21642_);
    public static final RegistryObject<EntityType<Mob>> DREAD_THRALL = register("dread_thrall", Mob::new, MobCategory.MONSTER, 20f, MobType.f_21641_);
    public static final RegistryObject<EntityType<Mob>> DREAD_GHOUL = register("dread_ghoul", Mob::new, MobCategory.MONSTER, 30f, MobType.f_21641_);
    public static final RegistryObject<EntityType<Mob>> DREAD_BEAST = register("dread_beast", Mob::new, MobCategory.MONSTER, 30f, MobType.f_21641_);
    public static final RegistryObject<EntityType<Mob>> DREAD_SCUTTLER = register("dread_scuttler", Mob::new, MobCategory.MONSTER, 50f, MobType.f_21641_);
    public static final RegistryObject<EntityType<Mob>> DREAD_LICH = register("dread_lich", Mob::new, MobCategory.MONSTER, 50f, MobType.f_21641_);
    public static final RegistryObject<EntityType<Mob>> DREAD_KNIGHT = register("dread_knight", Mob::new, MobCategory.MONSTER, 40f, MobType.f_21641_);
    public static final RegistryObject<EntityType<Mob>> DREAD_HORSE = register("dread_horse", Mob::new, MobCategory.MONSTER, 25f, MobType.f_21641_);

    private IafEntityRegistry() {}

    private static <T extends Entity> RegistryObject<EntityType<T>> register(String name, EntityType.EntityFactory<T> factory,
                                                                             MobCategory category, float maxHealth, MobType mobType) {
        ResourceLocation id = new ResourceLocation(IceAndFire.MODID, name);
        return ENTITIES.register(name, () -> new EntityType<>(id, factory, category, 1.0f, 1.0f, maxHealth, mobType));
    }
}
