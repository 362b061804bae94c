// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.animal.Bee, written from this mod's calls.
package net.minecraft.world.entity.animal;

import java.util.UUID;

import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.level.Level;

public class Bee extends AgeableMob implements NeutralMob {
    private int remainingPersistentAngerTime;
    private UUID persistentAngerTarget;

    public Bee(EntityType<? extends Bee> type, Level level) {
        super(type, level);
    }

    @Override
    public int getRemainingPersistentAngerTime() {
        return remainingPersistentAngerTime;
    }

    @Override
    public void m_7870_(int ticks) {
        // Stored in a plain field, unlike Minecraft, which keeps it in synced entity data that
        // clients see.
        this.remainingPersistentAngerTime = ticks;
    }

    @Override
    public UUID m_6120_() {
        return persistentAngerTarget;
    }

    @Override
    public void m_6925_(UUID target) {
        this.persistentAngerTarget = target;
    }
}
