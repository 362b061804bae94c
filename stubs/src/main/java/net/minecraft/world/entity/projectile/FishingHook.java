// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.projectile.FishingHook, written from this mod's calls.
package net.minecraft.world.entity.projectile;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.FishingRodItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.ItemFishedEvent;

public class FishingHook extends Projectile {
    /** timeUntilLured: ticks until a fish comes for the bait. */
    private int f_37090_;
    private int timeUntilHooked;
    private int nibble;

    public FishingHook(EntityType<? extends FishingHook> type, Level level) {
        super(type, level);
    }

    public Player m_37168_() {
        return m_19749_() instanceof Player p ? p : null;
    }

    /** Cast by the player: it lands in open water two blocks ahead of them, and the player holds it. */
    public FishingHook(Player player, Level level) {
        this(EntityType.FISHING_BOBBER, level);
        m_5602_(player);
        net.minecraft.world.phys.Vec3 look = player.m_20154_();
        setPos(player.m_20185_() + look.f_82479_ * 2, player.m_20186_(), player.m_20189_() + look.f_82481_ * 2);
        player.fishing = this;
    }

    /**
     * Minecraft's wait in open water: a fish is lured after 100-599 ticks, swims to the hook in
     * 20-79 more, then bites for 20-39 ticks; the hook is reeled away once its player no longer
     * holds a rod, dies or is more than 32 blocks off.
     */
    @Override
    public void tick() {
        Player player = m_37168_();
        if (player == null || !player.m_6084_() || m_20270_(player) > 32.0
                || !(player.m_21205_().m_41720_() instanceof FishingRodItem || player.m_21206_().m_41720_() instanceof FishingRodItem)) {
            m_146870_();
            return;
        }
        f_19797_++;
        if (nibble > 0) {
            nibble--;
        } else if (timeUntilHooked > 0) {
            if (--timeUntilHooked <= 0) nibble = 20 + m_217043_().m_188503_(20);
        } else if (f_37090_ > 0) {
            if (--f_37090_ <= 0) timeUntilHooked = 20 + m_217043_().m_188503_(60);
        } else {
            f_37090_ = 100 + m_217043_().m_188503_(500);
        }
    }

    /** Whether a fish is biting now, so reeling in catches it. */
    public boolean isBiting() {
        return nibble > 0;
    }

    /**
     * Reeling in: with a fish biting, the catch (a cod) goes through Forge's ItemFishedEvent (rod
     * damage 1), which holds a copy of it; then each stack of the hook's own list flies to the
     * player as an item entity, each with an orb of 1-6 experience.
     * Returns the damage the rod takes.
     */
    public int retrieve(ItemStack rod) {
        Player player = m_37168_();
        int damage = 0;
        if (player != null && nibble > 0) {
            List<ItemStack> catches = new ArrayList<>(List.of(new ItemStack(Items.COD)));
            ItemFishedEvent event = new ItemFishedEvent(catches, 1, this);
            if (MinecraftForge.EVENT_BUS.post(event)) {
                m_146870_();
                return event.getRodDamage();
            }
            for (ItemStack stack : catches) {
                ItemEntity item = new ItemEntity(m_9236_(), m_20185_(), m_20186_(), m_20189_(), stack);
                item.m_20256_(new net.minecraft.world.phys.Vec3((player.m_20185_() - m_20185_()) * 0.1, 0.1, (player.m_20189_() - m_20189_()) * 0.1));
                m_9236_().m_7967_(item);
                m_9236_().m_7967_(new ExperienceOrb(m_9236_(), player.m_20185_(), player.m_20186_() + 0.5, player.m_20189_() + 0.5, m_217043_().m_188503_(6) + 1));
            }
            damage = event.getRodDamage();
        }
        m_146870_();
        return damage;
    }

    @Override
    public void remove(RemovalReason reason) {
        super.remove(reason);
        if (m_37168_() != null && m_37168_().fishing == this) m_37168_().fishing = null;
    }
}
