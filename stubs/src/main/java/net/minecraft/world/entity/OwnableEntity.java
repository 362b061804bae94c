// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.OwnableEntity, written from this mod's calls.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

public interface OwnableEntity {
    UUID getOwnerUUID();

    Level m_9236_();

    default LivingEntity m_269323_() {
        UUID owner = getOwnerUUID();
        if (owner == null || !(m_9236_() instanceof ServerLevel level)) return null;
        // Minecraft returns only players; this stub returns any living entity, and only on the
        // server.
        return level.m_8791_(owner) instanceof LivingEntity living ? living : null;
    }
}
