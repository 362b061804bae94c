// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.AgeableMob, written from this mod's calls.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class AgeableMob extends Mob {
    private int age;

    public AgeableMob(EntityType<? extends AgeableMob> type, Level level) {
        super(type, level);
    }

    public int m_146764_() {
        return age;
    }

    public void m_146762_(int age) {
        this.age = age;
    }

    @Override
    public void tick() {
        super.tick();
        if (age < 0) age++;
        else if (age > 0) age--;
    }

    /**
     * Minecraft's breeding (Animal.spawnChildFromBreeding): the offspring, a new mob of this type at
     * age 0, goes through Forge's BabyEntitySpawnEvent with the player who fed the parents. A cancel
     * only makes the parents wait; otherwise they wait 6000 ticks, and then the child is made a baby
     * (age -24000), placed beside them and joins the level.
     */
    public AgeableMob spawnChildFromBreeding(Level level, AgeableMob partner, net.minecraft.world.entity.player.Player cause) {
        AgeableMob child = (AgeableMob) m_6095_().m_20615_(level);
        boolean cancelled = net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.living.BabyEntitySpawnEvent(cause, child));
        m_146762_(6000);
        partner.m_146762_(6000);
        if (cancelled || child == null) return null;
        child.m_146762_(-24000);
        child.m_7678_(m_20185_(), m_20186_(), m_20189_(), 0.0f, 0.0f);
        level.m_7967_(child);
        return child;
    }
}
