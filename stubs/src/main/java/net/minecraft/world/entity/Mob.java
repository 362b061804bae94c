// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.Mob, written from this mod's calls.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class Mob extends LivingEntity {
    protected int xpReward;
    private LivingEntity target;
    private boolean persistenceRequired;
    private final java.util.Map<EquipmentSlot, Float> dropChances = new java.util.EnumMap<>(EquipmentSlot.class);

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

    /** The chance that the item in the slot drops on death (default 0.085); above 1 it always drops, as for picked-up items. */
    public void m_21409_(EquipmentSlot slot, float chance) {
        dropChances.put(slot, chance);
    }

    /** Minecraft's equipment drop: a guaranteed item always, others only when a player hit the mob, at their chance. */
    @Override
    protected void dropCustomDeathLoot(net.minecraft.world.damagesource.DamageSource source, boolean recentlyHit,
                                       java.util.List<net.minecraft.world.entity.item.ItemEntity> drops) {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            net.minecraft.world.item.ItemStack stack = m_6844_(slot);
            float chance = dropChances.getOrDefault(slot, 0.085f);
            if (stack.m_41619_() || !(chance > 1.0f || recentlyHit && m_217043_().m_188501_() < chance)) continue;
            drops.add(new net.minecraft.world.entity.item.ItemEntity(m_9236_(), m_20185_(), m_20186_(), m_20189_(), stack.m_41777_()));
            setItemSlot(slot, net.minecraft.world.item.ItemStack.f_41583_);
        }
    }

    @Override
    protected int experienceReward(net.minecraft.world.entity.player.Player killer) {
        return killer == null ? 0 : getExperienceReward();
    }
}
