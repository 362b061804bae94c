// Stand-in for Forge 47's net.minecraftforge.event.entity.living.LivingUseTotemEvent, written from this mod's calls.
package net.minecraftforge.event.entity.living;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.eventbus.api.Cancelable;

@Cancelable
public class LivingUseTotemEvent extends LivingEvent {
    /**
     * Unlike Forge's event, no damage source or totem stack here.
     */
    private final InteractionHand hand;

    public LivingUseTotemEvent(LivingEntity entity, InteractionHand hand) {
        super(entity);
        this.hand = hand;
    }

    public InteractionHand getHandHolding() {
        return hand;
    }
}
