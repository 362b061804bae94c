// Stand-in for Minecraft 1.20.1's net.minecraft.tags.DamageTypeTags, written from this mod's calls.
package net.minecraft.tags;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;

public class DamageTypeTags {
    /**
     * Fixed member lists stand in for tag contents that Minecraft loads from data packs, so
     * datapack tag files never change them.
     */
    private static final Map<TagKey<DamageType>, Set<ResourceLocation>> MEMBERS = new HashMap<>();

    public static final TagKey<DamageType> f_268745_ = tag("is_fire", "in_fire", "on_fire", "lava", "hot_floor", "fireball", "unattributed_fireball");
    public static final TagKey<DamageType> f_268549_ = tag("is_fall", "fall", "stalagmite");
    public static final TagKey<DamageType> BYPASSES_COOLDOWN = tag("bypasses_cooldown", "generic_kill", "out_of_world");
    public static final TagKey<DamageType> IS_EXPLOSION = tag("is_explosion", "explosion", "player_explosion", "fireworks", "bad_respawn_point");

    private static TagKey<DamageType> tag(String name, String... members) {
        TagKey<DamageType> key = new TagKey<>(new ResourceLocation("minecraft", name));
        Set<ResourceLocation> ids = new java.util.HashSet<>();
        for (String m : members) ids.add(new ResourceLocation("minecraft", m));
        MEMBERS.put(key, ids);
        return key;
    }

    public static boolean contains(TagKey<DamageType> tag, ResourceLocation typeId) {
        Set<ResourceLocation> ids = MEMBERS.get(tag);
        return ids != null && ids.contains(typeId);
    }
}
