// Stand-in for Minecraft 1.20.1's net.minecraft.world.damagesource.DamageSources, written from this mod's calls.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;

public class DamageSources {
    /**
     * This stub has one shared instance. Minecraft keeps one per level's registries and reuses a
     * single source for types such as fall.
     */
    public static final DamageSources INSTANCE = new DamageSources();

    public DamageSource generic() {
        return new DamageSource(DamageType.GENERIC);
    }

    public DamageSource m_287172_() {
        return new DamageSource(DamageType.GENERIC_KILL);
    }

    public DamageSource m_269425_() {
        return new DamageSource(DamageType.MAGIC);
    }

    public DamageSource indirectMagic(Entity direct, Entity causing) {
        return new DamageSource(DamageType.INDIRECT_MAGIC, direct, causing);
    }

    public DamageSource m_269374_(Entity attacker) {
        return new DamageSource(DamageType.THORNS, attacker);
    }

    public DamageSource m_269075_(Player player) {
        return new DamageSource(DamageType.PLAYER_ATTACK, player);
    }

    public DamageSource mobAttack(LivingEntity mob) {
        return new DamageSource(DamageType.MOB_ATTACK, mob);
    }

    public DamageSource drown() {
        return new DamageSource(DamageType.DROWN);
    }

    public DamageSource fall() {
        return new DamageSource(DamageType.FALL);
    }

    public DamageSource inFire() {
        return new DamageSource(DamageType.IN_FIRE);
    }

    public DamageSource onFire() {
        return new DamageSource(DamageType.ON_FIRE);
    }

    public DamageSource lava() {
        return new DamageSource(DamageType.LAVA);
    }

    public DamageSource lightningBolt() {
        return new DamageSource(DamageType.LIGHTNING_BOLT);
    }

    public DamageSource fellOutOfWorld() {
        return new DamageSource(DamageType.OUT_OF_WORLD);
    }

    public DamageSource m_269036_(Entity direct, Entity causing) {
        // This stub picks the player explosion whenever causing is non-null. Minecraft also
        // requires direct to be non-null.
        return new DamageSource(causing != null ? DamageType.PLAYER_EXPLOSION : DamageType.EXPLOSION, direct, causing);
    }

    public DamageSource arrow(AbstractArrow arrow, Entity owner) {
        return new DamageSource(DamageType.ARROW, arrow, owner);
    }

    public DamageSource thrown(Entity projectile, Entity owner) {
        return new DamageSource(DamageType.THROWN, projectile, owner);
    }

    public DamageSource trident(Entity trident, Entity owner) {
        return new DamageSource(DamageType.TRIDENT, trident, owner);
    }
}
