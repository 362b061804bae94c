// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.ExperienceOrb, written from this mod's calls.
package net.minecraft.world.entity;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerXpEvent;

public class ExperienceOrb extends Entity {
    private int value;

    public ExperienceOrb(EntityType<? extends ExperienceOrb> type, Level level) {
        super(type, level);
    }

    public ExperienceOrb(Level level, double x, double y, double z, int value) {
        this(EntityType.EXPERIENCE_ORB, level);
        setPos(x, y, z);
        this.value = value;
    }

    public int m_20801_() {
        return value;
    }

    public void playerTouch(Player player) {
        if (m_9236_() == null || m_9236_().f_46443_ || m_213877_()) return;
        if (MinecraftForge.EVENT_BUS.post(new PlayerXpEvent.PickupXp(player, this))) return;
        // Has no pickup delay or Mending repair; Minecraft spends orb value repairing mended gear
        // first.
        player.m_6756_(value);
        m_146870_();
    }
}
