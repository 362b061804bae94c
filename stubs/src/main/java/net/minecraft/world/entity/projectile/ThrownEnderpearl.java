// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.projectile.ThrownEnderpearl, written from this mod's calls.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityTeleportEvent;

public class ThrownEnderpearl extends Projectile {
    public ThrownEnderpearl(EntityType<? extends ThrownEnderpearl> type, Level level) {
        super(type, level);
    }

    /**
     * Minecraft's landing: a hit entity takes 0 thrown damage; the owning player (alive, same level)
     * gets Forge's EntityTeleportEvent.EnderPearl with 5 damage and, unless cancelled, is moved
     * here and takes the event's damage as fall damage. The pearl is gone either way.
     */
    @Override
    protected void onHit(HitResult hit) {
        if (hit instanceof EntityHitResult e) e.getEntity().m_6469_(m_269291_().thrown(this, m_19749_()), 0.0f);
        if (m_19749_() instanceof ServerPlayer player && player.m_6084_() && player.m_9236_() == m_9236_()) {
            EntityTeleportEvent.EnderPearl event = new EntityTeleportEvent.EnderPearl(player, this, 5.0f);
            if (!MinecraftForge.EVENT_BUS.post(event)) {
                if (player.m_20159_()) player.stopRiding();
                player.setPos(m_20185_(), m_20186_(), m_20189_());
                player.m_6469_(m_269291_().fall(), event.getAttackDamage());
            }
        }
        m_146870_();
    }
}
