// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.projectile.FishingHook, written from this mod's calls.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class FishingHook extends Projectile {
    private int f_37090_;

    public FishingHook(EntityType<? extends FishingHook> type, Level level) {
        super(type, level);
    }

    public Player m_37168_() {
        return m_19749_() instanceof Player p ? p : null;
    }
}
