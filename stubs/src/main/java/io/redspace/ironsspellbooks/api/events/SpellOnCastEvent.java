// Stand-in for Iron's Spellbooks' io.redspace.ironsspellbooks.api.events.SpellOnCastEvent, written from this mod's calls.
package io.redspace.ironsspellbooks.api.events;

import net.minecraft.world.entity.player.Player;
import net.minecraftforge.eventbus.api.Event;

public class SpellOnCastEvent extends Event {
    private final Player player;
    private final int originalManaCost;
    private int manaCost;

    public SpellOnCastEvent(Player player, int manaCost) {
        this.player = player;
        this.originalManaCost = manaCost;
        this.manaCost = manaCost;
    }

    public Player getEntity() {
        return player;
    }

    public int getOriginalManaCost() {
        return originalManaCost;
    }

    public int getManaCost() {
        return manaCost;
    }

    public void setManaCost(int manaCost) {
        this.manaCost = manaCost;
    }
}
