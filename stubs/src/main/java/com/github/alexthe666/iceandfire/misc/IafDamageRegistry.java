// Stand-in for Ice and Fire's com.github.alexthe666.iceandfire.misc.IafDamageRegistry, written from this mod's calls.
package com.github.alexthe666.iceandfire.misc;

import com.github.alexthe666.iceandfire.IceAndFire;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;

public final class IafDamageRegistry {
    public static final ResourceKey<DamageType> DRAGON_FIRE_TYPE = key("dragon_fire");
    public static final ResourceKey<DamageType> DRAGON_ICE_TYPE = key("dragon_ice");
    public static final ResourceKey<DamageType> DRAGON_LIGHTNING_TYPE = key("dragon_lightning");
    public static final ResourceKey<DamageType> GORGON_DMG_TYPE = key("gorgon");

    private IafDamageRegistry() {}

    public static DamageSource causeDragonFireDamage(Entity entity) {
        return source(DRAGON_FIRE_TYPE, entity);
    }

    public static DamageSource causeDragonIceDamage(Entity entity) {
        return source(DRAGON_ICE_TYPE, entity);
    }

    public static DamageSource causeDragonLightningDamage(Entity entity) {
        return source(DRAGON_LIGHTNING_TYPE, entity);
    }

    public static DamageSource causeGorgonDamage(Entity entity) {
        return source(GORGON_DMG_TYPE, entity);
    }

    private static ResourceKey<DamageType> key(String name) {
        return ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation(IceAndFire.MODID, name));
    }

    /**
     * Each call makes a new DamageType from the key itself instead of looking it up in the game's
     * damage type registry, as Ice and Fire does.
     */
    private static DamageSource source(ResourceKey<DamageType> key, Entity entity) {
        return new DamageSource(new DamageType(key.m_135782_(), key.m_135782_().m_135815_()), entity);
    }
}
