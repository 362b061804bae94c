// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.vehicle.AbstractMinecart, written from this mod's calls.
package net.minecraft.world.entity.vehicle;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class AbstractMinecart extends Entity {
    public AbstractMinecart(EntityType<? extends AbstractMinecart> type, Level level) {
        super(type, level);
    }
}
