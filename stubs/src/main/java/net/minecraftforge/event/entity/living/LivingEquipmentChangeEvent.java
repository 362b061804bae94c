// Stand-in for Forge 47's net.minecraftforge.event.entity.living.LivingEquipmentChangeEvent, written from this mod's calls.
package net.minecraftforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;

public class LivingEquipmentChangeEvent extends LivingEvent {
    public LivingEquipmentChangeEvent(LivingEntity entity) {
        super(entity);
    }
}
