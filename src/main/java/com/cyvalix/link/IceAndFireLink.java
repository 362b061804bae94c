/*
 * Ties into Ice and Fire through Forge events, scaling damage by the player's hex effects. init
 * fills sets of Ice and Fire entity types from that mod's registry. If any lookup throws, it backs
 * out without registering, so none of the handlers run. onDamage sorts the hit entity into a
 * family and multiplies a player's outgoing damage by that family's effect. onHurt reduces
 * dragon-breath and gorgon damage taken by players. onKill heals the player after a dragon kill
 * and stamps an expiry tick in DRAGON_KILL_BUFF. onDamage reads that stamp, and onKill and onTick
 * sweep out stale entries.
 */
package com.cyvalix.link;

import com.cyvalix.capability.ModCapabilities;
import com.cyvalix.capability.PlayerData;
import com.cyvalix.config.HexConfig;
import com.cyvalix.event.HextechEvents;
import com.mojang.logging.LogUtils;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Ice and Fire 联动：
 *  - 对龙、九头蛇、海蛇、独眼巨人、蛇发女妖、蚁族、双足飞龙、幽灵、恐惧亡灵按族群增伤
 *  - 减免龙息（火/冰/雷）与蛇发女妖伤害
 *  - 击杀龙后治疗，并获得 30 秒临时增伤
 */
public class IceAndFireLink {
    /**
     * Guards init. It is reset on failure so a later call can try the registry lookups again.
     */
    private static boolean registered = false;

    // --- 各类基础生物实体类型缓存 ---
    private static final java.util.Set<net.minecraft.world.entity.EntityType<?>> DRAGONS = new java.util.HashSet<>();
    /**
     * Like DRAGONS, these sets are only filled in init and are read by familyOf to turn an entity
     * type into a family key.
     */
    private static final java.util.Set<net.minecraft.world.entity.EntityType<?>> HYDRA = new java.util.HashSet<>();
    private static final java.util.Set<net.minecraft.world.entity.EntityType<?>> SEA_SERPENT = new java.util.HashSet<>();
    private static final java.util.Set<net.minecraft.world.entity.EntityType<?>> CYCLOPS = new java.util.HashSet<>();
    private static final java.util.Set<net.minecraft.world.entity.EntityType<?>> GORGON = new java.util.HashSet<>();
    private static final java.util.Set<net.minecraft.world.entity.EntityType<?>> MYRMEX = new java.util.HashSet<>();
    private static final java.util.Set<net.minecraft.world.entity.EntityType<?>> AMPHITHERE = new java.util.HashSet<>();
    private static final java.util.Set<net.minecraft.world.entity.EntityType<?>> GHOST = new java.util.HashSet<>();
    private static final java.util.Set<net.minecraft.world.entity.EntityType<?>> DREAD = new java.util.HashSet<>();

    // 击杀龙后临时增益的到期时间（定期清理过期项）
    private static final java.util.Map<java.util.UUID, Long> DRAGON_KILL_BUFF = new java.util.concurrent.ConcurrentHashMap<>();

    /**
     * A Throwable is caught rather than an Exception, so class-loading errors from a missing or
     * different Ice and Fire also take the skip path.
     */
    public static void init() {
        if (registered) return;
        registered = true;
        try {
            DRAGONS.add(com.github.alexthe666.iceandfire.entity.IafEntityRegistry.FIRE_DRAGON.get());
            DRAGONS.add(com.github.alexthe666.iceandfire.entity.IafEntityRegistry.ICE_DRAGON.get());
            DRAGONS.add(com.github.alexthe666.iceandfire.entity.IafEntityRegistry.LIGHTNING_DRAGON.get());
            HYDRA.add(com.github.alexthe666.iceandfire.entity.IafEntityRegistry.HYDRA.get());
            SEA_SERPENT.add(com.github.alexthe666.iceandfire.entity.IafEntityRegistry.SEA_SERPENT.get());
            CYCLOPS.add(com.github.alexthe666.iceandfire.entity.IafEntityRegistry.CYCLOPS.get());
            GORGON.add(com.github.alexthe666.iceandfire.entity.IafEntityRegistry.GORGON.get());
            AMPHITHERE.add(com.github.alexthe666.iceandfire.entity.IafEntityRegistry.AMPHITHERE.get());
            GHOST.add(com.github.alexthe666.iceandfire.entity.IafEntityRegistry.GHOST.get());
            GHOST.add(com.github.alexthe666.iceandfire.entity.IafEntityRegistry.GHOST_SWORD.get());
            MYRMEX.add(com.github.alexthe666.iceandfire.entity.IafEntityRegistry.MYRMEX_QUEEN.get());
            MYRMEX.add(com.github.alexthe666.iceandfire.entity.IafEntityRegistry.MYRMEX_ROYAL.get());
            MYRMEX.add(com.github.alexthe666.iceandfire.entity.IafEntityRegistry.MYRMEX_SOLDIER.get());
            MYRMEX.add(com.github.alexthe666.iceandfire.entity.IafEntityRegistry.MYRMEX_WORKER.get());
            MYRMEX.add(com.github.alexthe666.iceandfire.entity.IafEntityRegistry.MYRMEX_SENTINEL.get());
            MYRMEX.add(com.github.alexthe666.iceandfire.entity.IafEntityRegistry.MYRMEX_SWARMER.get());
            DREAD.add(com.github.alexthe666.iceandfire.entity.IafEntityRegistry.DREAD_THRALL.get());
            DREAD.add(com.github.alexthe666.iceandfire.entity.IafEntityRegistry.DREAD_GHOUL.get());
            DREAD.add(com.github.alexthe666.iceandfire.entity.IafEntityRegistry.DREAD_BEAST.get());
            DREAD.add(com.github.alexthe666.iceandfire.entity.IafEntityRegistry.DREAD_SCUTTLER.get());
            DREAD.add(com.github.alexthe666.iceandfire.entity.IafEntityRegistry.DREAD_LICH.get());
            DREAD.add(com.github.alexthe666.iceandfire.entity.IafEntityRegistry.DREAD_KNIGHT.get());
            DREAD.add(com.github.alexthe666.iceandfire.entity.IafEntityRegistry.DREAD_HORSE.get());
        } catch (Throwable t) {
            // IaF 未加载或版本不匹配，跳过联动
            registered = false;
            return;
        }

        // Registers the class itself, so only the static @SubscribeEvent methods below receive
        // events.
        MinecraftForge.EVENT_BUS.register(IceAndFireLink.class);
        LogUtils.getLogger().info("Cyvalix: 冰与火之歌（Ice and Fire）联动已挂载（20 海克斯 / 龙族·各族克制 / 锻造词条）");
    }

    /**
     * Every effect value is scaled by the config multiplier, so setting IAF_EFFECT_MULT to 0 turns
     * off all the bonuses, resistances, heals and the buff at once.
     */
    private static double eff(Player p, String key) {
        PlayerData data = ModCapabilities.get(p);
        return HextechEvents.effect(data, key) * HexConfig.IAF_EFFECT_MULT.get();
    }

    /**
     * Order matters: the dragon checks run first, and the instanceof test catches dragon
     * subclasses not listed in DRAGONS. An empty string means the target is not from a handled
     * family.
     */
    private static String familyOf(LivingEntity target) {
        EntityType<?> t = target.m_6095_();
        if (DRAGONS.contains(t)) return "dragon";
        if (target instanceof com.github.alexthe666.iceandfire.entity.EntityDragonBase) return "dragon";
        if (HYDRA.contains(t)) return "hydra";
        if (SEA_SERPENT.contains(t)) return "sea";
        if (CYCLOPS.contains(t)) return "cyclops";
        if (GORGON.contains(t)) return "gorgon";
        if (MYRMEX.contains(t)) return "myrmex";
        if (AMPHITHERE.contains(t)) return "amphithere";
        if (GHOST.contains(t)) return "ghost";
        if (DREAD.contains(t)) return "dread";
        return "";
    }

    /**
     * Uses the same two dragon tests as familyOf, so kills and damage bonuses agree on what counts
     * as a dragon.
     */
    private static boolean isDragon(LivingEntity target) {
        return target instanceof com.github.alexthe666.iceandfire.entity.EntityDragonBase
                || DRAGONS.contains(target.m_6095_());
    }

    @SubscribeEvent
    public static void onDamage(LivingDamageEvent event) {
        if (event.getEntity().m_213877_()) return;
        // Only damage whose source entity is a server player is boosted.
        if (!(event.getSource().m_7639_() instanceof ServerPlayer sp)) return;
        LivingEntity target = event.getEntity();
        String fam = familyOf(target);
        if (fam.isEmpty()) return;
        double mul = 0;
        switch (fam) {
            case "dragon" -> {
                // A dragon gets the general dragon bonus plus at most one element bonus, chosen by
                // its exact entity type. Dragon subclasses of other types get only the general
                // bonus.
                mul += eff(sp, "iaf_dragon_damage");
                if (target.m_6095_().equals(com.github.alexthe666.iceandfire.entity.IafEntityRegistry.FIRE_DRAGON.get())) mul += eff(sp, "iaf_fire_dragon_damage");
                else if (target.m_6095_().equals(com.github.alexthe666.iceandfire.entity.IafEntityRegistry.ICE_DRAGON.get())) mul += eff(sp, "iaf_ice_dragon_damage");
                else if (target.m_6095_().equals(com.github.alexthe666.iceandfire.entity.IafEntityRegistry.LIGHTNING_DRAGON.get())) mul += eff(sp, "iaf_lightning_dragon_damage");
            }
            case "hydra"     -> mul += eff(sp, "iaf_hydra_damage");
            case "sea"       -> mul += eff(sp, "iaf_sea_serpent_damage");
            case "cyclops"   -> mul += eff(sp, "iaf_cyclops_damage");
            case "gorgon"    -> mul += eff(sp, "iaf_gorgon_damage");
            case "myrmex"    -> mul += eff(sp, "iaf_myrmex_damage");
            case "amphithere"-> mul += eff(sp, "iaf_amphithere_damage");
            case "ghost"     -> mul += eff(sp, "iaf_ghost_damage");
            case "dread"     -> mul += eff(sp, "iaf_dread_damage");
        }
        // 击杀龙后的临时增益
        Long expire = DRAGON_KILL_BUFF.get(sp.m_20148_());
        // The buff counts only while its expiry tick is still ahead of the current game time. It
        // is added to any family, not just dragons, and its strength comes from the effect value
        // at the time of the hit.
        if (expire != null && expire > sp.m_9236_().m_46467_()) {
            mul += eff(sp, "iaf_dragon_kill_buff");
        }
        if (mul > 0) {
            // The total is capped at +500%. For example, mul 0.3 turns 10 damage into 13, and mul
            // 7 gives 10 * 6 = 60.
            event.setAmount(event.getAmount() * (float) (1.0 + Math.min(5.0, mul)));
        }
    }

    @SubscribeEvent
    public static void onHurt(LivingHurtEvent event) {
        // Resistances only apply when the damaged entity is a server player.
        if (!(event.getEntity() instanceof ServerPlayer vp)) return;
        net.minecraft.world.damagesource.DamageSource src = event.getSource();
        double resist = 0;
        // Any of the three breath damage types counts once, since they share one resistance.
        if (src.m_276093_(com.github.alexthe666.iceandfire.misc.IafDamageRegistry.DRAGON_FIRE_TYPE)
         || src.m_276093_(com.github.alexthe666.iceandfire.misc.IafDamageRegistry.DRAGON_ICE_TYPE)
         || src.m_276093_(com.github.alexthe666.iceandfire.misc.IafDamageRegistry.DRAGON_LIGHTNING_TYPE)) {
            resist += eff(vp, "iaf_dragon_resist");
        }
        if (src.m_276093_(com.github.alexthe666.iceandfire.misc.IafDamageRegistry.GORGON_DMG_TYPE)) {
            resist += eff(vp, "iaf_gorgon_resist");
        }
        if (resist > 0) {
            // Resistance is capped at 90%, so some damage always gets through. For example, resist
            // 0.5 halves 10 to 5, and resist 1.2 leaves 10 * 0.1 = 1.
            event.setAmount(event.getAmount() * (float) (1.0 - Math.min(0.9, resist)));
        }
    }

    @SubscribeEvent
    public static void onKill(LivingDeathEvent event) {
        if (!(event.getSource().m_7639_() instanceof ServerPlayer sp)) return;
        LivingEntity dead = event.getEntity();
        if (!isDragon(dead)) return;
        // 击杀龙：治疗 + 临时增益
        double heal = eff(sp, "iaf_dragon_kill_heal");
        // Healing is skipped if the killer is no longer alive.
        if (heal > 0 && sp.m_6084_()) {
            sp.m_5634_((float) heal);
        }
        if (eff(sp, "iaf_dragon_kill_buff") > 0) {
            // The expiry is now plus 600 ticks, at 20 ticks per second. A second kill overwrites
            // the stamp, restarting the 30 seconds rather than stacking them.
            DRAGON_KILL_BUFF.put(sp.m_20148_(), sp.m_9236_().m_46467_() + 30 * 20); // 30秒 buff
            // 清掉过期
            if (DRAGON_KILL_BUFF.size() > 256) {
                long now = sp.m_9236_().m_46467_();
                DRAGON_KILL_BUFF.entrySet().removeIf(e -> e.getValue() <= now);
            }
        }
    }

    @SubscribeEvent
    public static void onTick(TickEvent.PlayerTickEvent event) {
        // Only the END phase is handled, so the sweep runs at most once per player per tick.
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer sp)) return;
        // 每 2 秒清理 buff 表
        if (sp.f_19797_ % 40 != 0) return;
        long now = sp.m_9236_().m_46467_();
        DRAGON_KILL_BUFF.entrySet().removeIf(e -> e.getValue() <= now);
    }
}
