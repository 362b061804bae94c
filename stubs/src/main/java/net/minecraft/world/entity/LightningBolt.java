// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.LightningBolt, written from this mod's calls.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class LightningBolt extends Entity {
    private boolean visualOnly;
    private int life = 2;

    public LightningBolt(EntityType<? extends LightningBolt> type, Level level) {
        super(type, level);
    }

    public void m_20874_(boolean visualOnly) {
        this.visualOnly = visualOnly;
    }

    @Override
    public void tick() {
        super.tick();
        if (f_19797_ == 1 && !visualOnly && m_9236_() != null && !m_9236_().f_46443_) {
            // Hits only living entities, directly, skipping Forge's EntityStruckByLightningEvent
            // and the thunderHit that Minecraft calls on each struck entity.
            for (LivingEntity e : m_9236_().m_6443_(LivingEntity.class, m_20191_().m_82377_(3.0, 3.0, 3.0), LivingEntity::m_6084_)) {
                e.m_20254_(8);
                e.m_6469_(m_269291_().lightningBolt(), 5.0f);
            }
        }
        if (--life < 0) m_146870_();
    }
}
