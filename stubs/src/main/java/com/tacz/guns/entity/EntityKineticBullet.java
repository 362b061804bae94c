// Stand-in for TACZ's com.tacz.guns.entity.EntityKineticBullet, written from this mod's calls.
package com.tacz.guns.entity;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;

public class EntityKineticBullet extends Projectile {
    public static final EntityType<EntityKineticBullet> TYPE = new EntityType<>(new ResourceLocation("tacz", "bullet"),
            EntityKineticBullet::new, MobCategory.MISC, 0.0625f, 0.0625f, 0.0f, MobType.UNDEFINED);

    public EntityKineticBullet(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
    }

    public EntityKineticBullet(Level level, LivingEntity shooter) {
        this(TYPE, level);
        m_5602_(shooter);
        setPos(shooter.m_20185_(), shooter.m_20186_() + 1.5, shooter.m_20189_());
    }

    public Entity getOwner() {
        return m_19749_();
    }
}
