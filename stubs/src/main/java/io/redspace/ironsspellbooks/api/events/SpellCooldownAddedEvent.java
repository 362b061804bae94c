// Stand-in for Iron's Spellbooks' io.redspace.ironsspellbooks.api.events.SpellCooldownAddedEvent, written from this mod's calls.
package io.redspace.ironsspellbooks.api.events;

import net.minecraft.world.entity.player.Player;
import net.minecraftforge.eventbus.api.Event;

public class SpellCooldownAddedEvent extends Event {
    private final Player player;
    protected int effectiveCooldown;

    protected SpellCooldownAddedEvent(Player player, int effectiveCooldown) {
        this.player = player;
        this.effectiveCooldown = effectiveCooldown;
    }

    public Player getEntity() {
        return player;
    }

    public int getEffectiveCooldown() {
        return effectiveCooldown;
    }

    public static class Pre extends SpellCooldownAddedEvent {
        public Pre(Player player, int effectiveCooldown) {
            super(player, effectiveCooldown);
        }

        public void setEffectiveCooldown(int effectiveCooldown) {
            this.effectiveCooldown = effectiveCooldown;
        }
    }
}
