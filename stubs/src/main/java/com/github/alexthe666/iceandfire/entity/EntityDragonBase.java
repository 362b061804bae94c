// Stand-in for Ice and Fire's com.github.alexthe666.iceandfire.entity.EntityDragonBase, written from this mod's calls.
package com.github.alexthe666.iceandfire.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public abstract class EntityDragonBase extends Mob {
    protected EntityDragonBase(EntityType<? extends EntityDragonBase> type, Level level) {
        super(type, level);
    }
}
