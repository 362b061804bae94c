// Stand-in for Forge 47's net.minecraftforge.event.entity.living.BabyEntitySpawnEvent, written from this mod's calls.
package net.minecraftforge.event.entity.living;

import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

@Cancelable
public class BabyEntitySpawnEvent extends Event {
    private final Player causedByPlayer;
    private final AgeableMob child;

    public BabyEntitySpawnEvent(Player causedByPlayer, AgeableMob child) {
        this.causedByPlayer = causedByPlayer;
        this.child = child;
    }

    public Player getCausedByPlayer() {
        return causedByPlayer;
    }

    public AgeableMob getChild() {
        return child;
    }
}
