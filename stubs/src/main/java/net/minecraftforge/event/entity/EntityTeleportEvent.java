// Stand-in for Forge 47's net.minecraftforge.event.entity.EntityTeleportEvent, written from this mod's calls.
package net.minecraftforge.event.entity;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.ThrownEnderpearl;
import net.minecraftforge.eventbus.api.Cancelable;

@Cancelable
public class EntityTeleportEvent extends EntityEvent {
    public EntityTeleportEvent(Entity entity) {
        super(entity);
    }

    public static class EnderPearl extends EntityTeleportEvent {
        private final ServerPlayer player;
        private float attackDamage;

        /**
         * The pearl argument is dropped and no target position is kept. Forge's event stores both.
         */
        public EnderPearl(ServerPlayer entity, ThrownEnderpearl pearl, float attackDamage) {
            super(entity);
            this.player = entity;
            this.attackDamage = attackDamage;
        }

        public ServerPlayer getPlayer() {
            return player;
        }

        public float getAttackDamage() {
            return attackDamage;
        }

        public void setAttackDamage(float attackDamage) {
            this.attackDamage = attackDamage;
        }
    }
}
