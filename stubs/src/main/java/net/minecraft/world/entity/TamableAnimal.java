// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.TamableAnimal, a tameable animal the tests need (the mod reaches it through OwnableEntity).
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class TamableAnimal extends AgeableMob implements OwnableEntity {
    private UUID owner;

    public TamableAnimal(EntityType<? extends TamableAnimal> type, Level level) {
        super(type, level);
    }

    /** The player tames it: it is owned by that player from now on. */
    public void tame(Player player) {
        owner = player.m_20148_();
    }

    @Override
    public UUID getOwnerUUID() {
        return owner;
    }
}
