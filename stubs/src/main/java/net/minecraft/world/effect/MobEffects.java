// Stand-in for Minecraft 1.20.1's net.minecraft.world.effect.MobEffects, written from this mod's calls.
package net.minecraft.world.effect;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/**
 * The effects here are bare, with only a category, and live in this map rather than Minecraft's
 * registry: none changes attributes or acts each tick, as speed, regeneration or poison do there.
 */
public class MobEffects {
    public static final Map<ResourceLocation, MobEffect> BY_ID = new LinkedHashMap<>();

    public static final MobEffect f_19596_ = register("speed", MobEffectCategory.BENEFICIAL);
    public static final MobEffect f_19597_ = register("slowness", MobEffectCategory.HARMFUL);
    public static final MobEffect f_19598_ = register("haste", MobEffectCategory.BENEFICIAL);
    public static final MobEffect f_19600_ = register("strength", MobEffectCategory.BENEFICIAL);
    public static final MobEffect f_19603_ = register("jump_boost", MobEffectCategory.BENEFICIAL);
    public static final MobEffect f_19605_ = register("regeneration", MobEffectCategory.BENEFICIAL);
    public static final MobEffect f_19606_ = register("resistance", MobEffectCategory.BENEFICIAL);
    public static final MobEffect f_19607_ = register("fire_resistance", MobEffectCategory.BENEFICIAL);
    public static final MobEffect f_19608_ = register("water_breathing", MobEffectCategory.BENEFICIAL);
    public static final MobEffect f_19609_ = register("invisibility", MobEffectCategory.BENEFICIAL);
    public static final MobEffect NIGHT_VISION = register("night_vision", MobEffectCategory.BENEFICIAL);
    public static final MobEffect f_19610_ = register("blindness", MobEffectCategory.HARMFUL);
    public static final MobEffect f_19613_ = register("weakness", MobEffectCategory.HARMFUL);
    public static final MobEffect f_19614_ = register("poison", MobEffectCategory.HARMFUL);
    public static final MobEffect f_19616_ = register("health_boost", MobEffectCategory.BENEFICIAL);
    public static final MobEffect f_19617_ = register("absorption", MobEffectCategory.BENEFICIAL);
    public static final MobEffect f_19618_ = register("saturation", MobEffectCategory.BENEFICIAL);
    public static final MobEffect f_19593_ = register("dolphins_grace", MobEffectCategory.BENEFICIAL);

    private static MobEffect register(String id, MobEffectCategory category) {
        MobEffect e = new MobEffect(category, "effect.minecraft." + id);
        BY_ID.put(new ResourceLocation("minecraft", id), e);
        return e;
    }
}
