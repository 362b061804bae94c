// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.projectile.ThrownTrident, written from this mod's calls.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;

public class ThrownTrident extends AbstractArrow {
    private boolean dealtDamage;

    public ThrownTrident(EntityType<? extends ThrownTrident> type, Level level) {
        super(type, level);
    }

    @Override
    protected boolean canHit(Entity entity) {
        return !dealtDamage;
    }

    /** Minecraft's trident hit: a fixed 8 damage (the arrow's base damage plays no part) as trident damage from the owner, then it drops back. */
    @Override
    protected void onHitEntity(EntityHitResult hit) {
        Entity owner = m_19749_();
        dealtDamage = true;
        hit.getEntity().m_6469_(m_269291_().trident(this, owner == null ? this : owner), 8.0f);
        m_20256_(new net.minecraft.world.phys.Vec3(m_20184_().f_82479_ * -0.01, m_20184_().f_82480_ * -0.1, m_20184_().f_82481_ * -0.01));
    }
}
