// Stand-in for Minecraft 1.20.1's net.minecraft.world.damagesource.DamageType, written from this mod's calls.
package net.minecraft.world.damagesource;

import net.minecraft.resources.ResourceLocation;

/**
 * Carries its own registry id and a message id only. Minecraft's DamageType is a record of message
 * id, scaling, exhaustion, effects and death message type; its ids come from the registry and its
 * keys sit in DamageTypes.
 */
public class DamageType {
    public static final DamageType IN_FIRE = vanilla("in_fire", "inFire");
    public static final DamageType ON_FIRE = vanilla("on_fire", "onFire");
    public static final DamageType LAVA = vanilla("lava", "lava");
    public static final DamageType LIGHTNING_BOLT = vanilla("lightning_bolt", "lightningBolt");
    public static final DamageType FALL = vanilla("fall", "fall");
    public static final DamageType DROWN = vanilla("drown", "drown");
    public static final DamageType OUT_OF_WORLD = vanilla("out_of_world", "outOfWorld");
    public static final DamageType GENERIC = vanilla("generic", "generic");
    public static final DamageType GENERIC_KILL = vanilla("generic_kill", "genericKill");
    public static final DamageType MAGIC = vanilla("magic", "magic");
    public static final DamageType INDIRECT_MAGIC = vanilla("indirect_magic", "indirectMagic");
    public static final DamageType THORNS = vanilla("thorns", "thorns");
    public static final DamageType PLAYER_ATTACK = vanilla("player_attack", "player");
    public static final DamageType MOB_ATTACK = vanilla("mob_attack", "mob");
    public static final DamageType ARROW = vanilla("arrow", "arrow");
    public static final DamageType TRIDENT = vanilla("trident", "trident");
    public static final DamageType THROWN = vanilla("thrown", "thrown");
    public static final DamageType EXPLOSION = vanilla("explosion", "explosion");
    public static final DamageType PLAYER_EXPLOSION = vanilla("player_explosion", "explosion.player");

    private final ResourceLocation id;
    private final String msgId;

    public DamageType(ResourceLocation id, String msgId) {
        this.id = id;
        this.msgId = msgId;
    }

    private static DamageType vanilla(String path, String msgId) {
        return new DamageType(new ResourceLocation("minecraft", path), msgId);
    }

    public ResourceLocation id() {
        return id;
    }

    public String msgId() {
        return msgId;
    }

    @Override
    public String toString() {
        return id.toString();
    }
}
