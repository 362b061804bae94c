// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.projectile.AbstractArrow, written from this mod's calls.
package net.minecraft.world.entity.projectile;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public class AbstractArrow extends Projectile {
    public enum Pickup {
        DISALLOWED,
        ALLOWED,
        CREATIVE_ONLY
    }

    public Pickup f_36705_ = Pickup.DISALLOWED;
    private double baseDamage = 2.0;
    private int knockback;
    private byte pierceLevel;
    private boolean critArrow;
    private boolean inGround;
    private int life;
    private final Set<Entity> pierced = new HashSet<>();

    public AbstractArrow(EntityType<? extends AbstractArrow> type, Level level) {
        super(type, level);
    }

    public double m_36789_() {
        return baseDamage;
    }

    public void m_36781_(double baseDamage) {
        this.baseDamage = baseDamage;
    }

    public int m_150123_() {
        return knockback;
    }

    public void m_36735_(int knockback) {
        this.knockback = knockback;
    }

    public byte m_36796_() {
        return pierceLevel;
    }

    public void m_36767_(byte pierceLevel) {
        this.pierceLevel = pierceLevel;
    }

    public boolean m_36792_() {
        return critArrow;
    }

    public void m_36762_(boolean critArrow) {
        this.critArrow = critArrow;
    }

    @Override
    protected double gravity() {
        return 0.05;
    }

    @Override
    protected boolean stopped() {
        return inGround;
    }

    @Override
    protected boolean canHit(Entity entity) {
        return !pierced.contains(entity);
    }

    /** Stuck in a block it stays there, and is gone after a minute. */
    @Override
    public void tick() {
        if (inGround) {
            if (++life >= 1200) m_146870_();
            return;
        }
        super.tick();
    }

    /**
     * Minecraft's arrow hit: damage is the speed times the base damage, rounded up, with a random
     * bonus of up to half again for a critical arrow, dealt as arrow damage from the owner. A hit
     * ends the flight unless the arrow still has pierce left; a refused hit bounces it back.
     */
    @Override
    protected void onHitEntity(EntityHitResult hit) {
        Entity target = hit.getEntity();
        int damage = (int) Math.ceil(Math.max(0.0, Math.min(m_20184_().m_82553_() * baseDamage, Integer.MAX_VALUE)));
        if (pierceLevel > 0) {
            if (pierced.size() >= pierceLevel + 1) {
                m_146870_();
                return;
            }
            pierced.add(target);
        }
        if (critArrow) damage = (int) Math.min((long) m_217043_().m_188503_(damage / 2 + 2) + damage, Integer.MAX_VALUE);
        Entity owner = m_19749_();
        if (target.m_6469_(m_269291_().arrow(this, owner == null ? this : owner), damage)) {
            if (pierceLevel <= 0) m_146870_();
        } else {
            m_20256_(m_20184_().m_82490_(-0.1));
            setYRot(m_146908_() + 180.0f);
        }
    }

    @Override
    protected void onHitBlock(BlockHitResult hit) {
        Vec3 at = hit.m_82450_();
        setPos(at.f_82479_, at.f_82480_, at.f_82481_);
        m_20256_(Vec3.ZERO);
        inGround = true;
        critArrow = false;
        pierceLevel = 0;
        pierced.clear();
    }
}
