// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.Mob, written from this mod's calls.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class Mob extends LivingEntity {
    protected int xpReward;
    private LivingEntity target;
    private boolean persistenceRequired;

    public Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
    }

    public LivingEntity m_5448_() {
        return target;
    }

    public void m_6710_(LivingEntity target) {
        this.target = target;
    }

    public void m_21530_() {
        persistenceRequired = true;
    }

    public boolean isPersistenceRequired() {
        return persistenceRequired;
    }

    public int getExperienceReward() {
        return xpReward;
    }

    @Override
    protected int experienceReward(net.minecraft.world.entity.player.Player killer) {
        return killer == null ? 0 : getExperienceReward();
    }
}
