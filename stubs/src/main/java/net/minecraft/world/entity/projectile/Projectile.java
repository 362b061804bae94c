// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.projectile.Projectile, written from this mod's calls.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.ProjectileImpactEvent;

public class Projectile extends Entity {
    private Entity owner;

    public Projectile(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
    }

    public Entity m_19749_() {
        return owner;
    }

    public void m_5602_(Entity owner) {
        this.owner = owner;
    }

    public void m_6686_(double x, double y, double z, float velocity, float inaccuracy) {
        Vec3 dir = new Vec3(x, y, z).m_82541_();
        double spread = 0.0172275 * inaccuracy;
        dir = new Vec3(dir.f_82479_ + spread * (m_217043_().m_188500_() - m_217043_().m_188500_()),
                dir.f_82480_ + spread * (m_217043_().m_188500_() - m_217043_().m_188500_()),
                dir.f_82481_ + spread * (m_217043_().m_188500_() - m_217043_().m_188500_()));
        Vec3 motion = dir.m_82490_(velocity);
        m_20256_(motion);
        double flat = Math.sqrt(motion.f_82479_ * motion.f_82479_ + motion.f_82481_ * motion.f_82481_);
        setYRot((float) Math.toDegrees(Math.atan2(motion.f_82479_, motion.f_82481_)));
        setXRot((float) Math.toDegrees(Math.atan2(motion.f_82480_, flat)));
    }

    /** Shoots along the shooter's view (pitch xRot, yaw yRot), with the shooter's own motion added, as Minecraft does. */
    public void shootFromRotation(Entity shooter, float xRot, float yRot, float zOffset, float velocity, float inaccuracy) {
        double rx = Math.toRadians(xRot), ry = Math.toRadians(yRot), rz = Math.toRadians(xRot + zOffset);
        m_6686_(-Math.sin(ry) * Math.cos(rx), -Math.sin(rz), Math.cos(ry) * Math.cos(rx), velocity, inaccuracy);
        Vec3 m = shooter.m_20184_();
        m_20256_(m_20184_().m_82520_(m.f_82479_, shooter.m_20096_() ? 0.0 : m.f_82480_, m.f_82481_));
    }

    /** Gravity pulled off the motion each tick. */
    protected double gravity() {
        return 0.03;
    }

    /**
     * One tick of flight: the segment to the next position is checked for the first block and the
     * nearest living entity (never the owner) it meets; a hit posts ProjectileImpactEvent and, unless
     * cancelled, runs onHit. Then it moves on, slowed by the air, and falls by its gravity.
     */
    @Override
    public void tick() {
        super.tick();
        if (m_9236_() == null || m_9236_().f_46443_ || m_213877_()) return;
        Vec3 from = m_20182_();
        Vec3 to = from.m_82549_(m_20184_());
        HitResult hit = m_9236_().clipBlock(from, to, false);
        if (hit != null) to = hit.m_82450_();
        double best = Double.MAX_VALUE;
        for (LivingEntity e : m_9236_().m_6443_(LivingEntity.class, new net.minecraft.world.phys.AABB(from.f_82479_, from.f_82480_, from.f_82481_, to.f_82479_, to.f_82480_, to.f_82481_).m_82400_(1.0),
                e -> e != owner && e.m_6084_() && canHit(e))) {
            java.util.Optional<Vec3> at = e.m_20191_().m_82400_(0.3).clip(from, to);
            if (at.isPresent() && at.get().m_82549_(from.m_82490_(-1)).m_82556_() < best) {
                best = at.get().m_82549_(from.m_82490_(-1)).m_82556_();
                hit = new EntityHitResult(e, at.get());
            }
        }
        if (hit != null && !MinecraftForge.EVENT_BUS.post(new ProjectileImpactEvent(this, hit))) {
            onHit(hit);
        }
        if (m_213877_() || stopped()) return;
        setPos(to.f_82479_, to.f_82480_, to.f_82481_);
        m_20256_(m_20184_().m_82490_(0.99));
        if (!isNoGravity()) m_20256_(m_20184_().m_82520_(0.0, -gravity(), 0.0));
    }

    /** Whether the projectile may hit this entity (arrows skip the ones they already pierced). */
    protected boolean canHit(Entity entity) {
        return true;
    }

    /** Whether it has stopped flying (an arrow stuck in a block). */
    protected boolean stopped() {
        return false;
    }

    protected void onHit(HitResult hit) {
        if (hit instanceof EntityHitResult e) onHitEntity(e);
        else if (hit instanceof BlockHitResult b) onHitBlock(b);
    }

    protected void onHitEntity(EntityHitResult hit) {
    }

    protected void onHitBlock(BlockHitResult hit) {
    }
}
