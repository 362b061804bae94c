// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.projectile.Projectile, written from this mod's calls.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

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
}
