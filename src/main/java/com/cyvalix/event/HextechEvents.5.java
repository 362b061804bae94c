package com.cyvalix.event;
import com.cyvalix.capability.ModCapabilities;
import com.cyvalix.capability.PlayerData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingExperienceDropEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Static Forge handlers for hex effects on hostile mobs and for the killer's loot and XP bonuses.
 */
public class HextechEvents {

    @SubscribeEvent
    public static void onEnemyHexDealDamage(LivingDamageEvent event) {
        if (!(event.getSource().m_7639_() instanceof LivingEntity mob)) return;
        if (!WorldHexEvents.isHostile(mob)) return;
        if (mob.m_9236_().f_46443_) return;
        if (event.getEntity() == mob) return; // skip damage the mob deals to itself

        if (hasEnemyHex(mob, "inferno"))
            event.getEntity().m_20254_(5);

        // Heals 30% of the damage amount, so 10 damage restores 3.
        if (hasEnemyHex(mob, "vampiric"))
            mob.m_5634_(event.getAmount() * 0.3f);
    }

    @SubscribeEvent
    public static void onEnemyHexDeath(LivingDeathEvent event) {
        LivingEntity mob = event.getEntity();
        if (!WorldHexEvents.isHostile(mob)) return;
        if (mob.m_9236_().f_46443_) return;

        if (hasEnemyHex(mob, "volatile")) {
            // NONE keeps the blast from breaking blocks.
            mob.m_9236_().m_254849_(null, mob.m_20185_(), mob.m_20186_(), mob.m_20189_(), 2.5f, Level.ExplosionInteraction.NONE);
        }

        if (hasEnemyHex(mob, "splinter") && mob.m_9236_() instanceof ServerLevel sl) {
            for (int i = 0; i < 2; i++) {
                Entity e = mob.m_6095_().m_20615_(sl);
                if (e instanceof LivingEntity sm && WorldHexEvents.isHostile(sm)) {
                    // The two copies sit 0.9 either side of the dead mob on the first coordinate;
                    // a copy that is not a hostile living entity is never added.
                    sm.m_7678_(mob.m_20185_() + (i == 0 ? 0.9 : -0.9), mob.m_20186_(), mob.m_20189_(), mob.m_146908_(), 0);
                    // Each copy starts at half of m_21233_().
                    sm.m_21153_(sm.m_21233_() * 0.5f);
                    // This tag marks copies made by splitting.
                    sm.getPersistentData().m_128379_("hex_split_child", true);
                    sl.m_7967_(sm);
                }
            }
        }
    }

    @SubscribeEvent
    public static void onEnemyHexTick(LivingEvent.LivingTickEvent event) {
        LivingEntity mob = event.getEntity();
        if (!WorldHexEvents.isHostile(mob)) return;
        if (mob.m_9236_().f_46443_) return;
        // Runs only when f_19797_ is a multiple of 20, so the 60-tick slowness is refreshed before
        // it expires for players within 8 blocks.
        if (mob.f_19797_ % 20 != 0) return;
        if (!mob.getPersistentData().m_128471_("hex_frost")) return;

        for (ServerPlayer p : mob.m_9236_().m_45976_(ServerPlayer.class, mob.m_20191_().m_82400_(8)))
            p.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 60, 0, false, false));
    }

    // ======================== LOOT & XP ========================

    @SubscribeEvent
    public static void onLootDrops(LivingDropsEvent event) {
        ServerPlayer killer = resolveKiller(event.getSource());
        if (killer == null) return;
        PlayerData data = ModCapabilities.get(killer);
        if (data == null) return;

        double d = effect(data, "loot_double");
        // Any positive strength doubles drops; its size plays no further part.
        if (d <= 0) return;

        for (ItemEntity ie : event.getDrops()) {
            ItemStack st = ie.m_32055_();
            // Doubling is capped by m_41741_(), so a count of 40 becomes min(that, 80).
            if (!st.m_41619_())
                st.m_41764_(Math.min(st.m_41741_(), st.m_41613_() * 2));
        }
    }

    @SubscribeEvent
    public static void onXpDrop(LivingExperienceDropEvent event) {
        Player killer = event.getAttackingPlayer();
        if (!(killer instanceof ServerPlayer sp)) return;
        PlayerData data = ModCapabilities.get(sp);
        if (data == null) return;

        // The cast truncates, so 7 XP with a 0.5 bonus gives 10, not 10.5.
        double bonus = effect(data, "xp_bonus");
        if (bonus > 0)
            event.setDroppedExperience((int)(event.getDroppedExperience() * (1 + bonus)));
    }
}
