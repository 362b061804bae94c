// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.NeutralMob, written from this mod's calls.
package net.minecraft.world.entity;

import java.util.UUID;

public interface NeutralMob {
    int getRemainingPersistentAngerTime();

    void m_7870_(int ticks);

    UUID m_6120_();

    void m_6925_(UUID target);
}
