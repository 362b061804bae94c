/*
 * Adjusts combat for players against entities in the alexsmobs registry namespace, with static
 * handlers registered on the Forge event bus from init. eff scales each HextechEvents effect by
 * the AM_EFFECT_MULT config. onDamage sums five general keys, one group key chosen by groupOf and
 * a boss key for targets whose m_21233_ is at least 100. onHurt reduces hits from any alexsmobs
 * attacker, and onKill heals the killer and applies two timed effects. Unlike the damage bonus,
 * resistance and kill rewards ignore the group.
 */
package com.cyvalix.link;

import com.cyvalix.capability.ModCapabilities;
import com.cyvalix.capability.PlayerData;
import com.cyvalix.config.HexConfig;
import com.cyvalix.event.HextechEvents;
import com.mojang.logging.LogUtils;

import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Alex's Mobs 联动。
 * <p>
 * 直接通过 ForgeRegistries 查 {@code alexsmobs:*} 分类，不硬依赖 AM 的内部类。
 * 对 AM 生物增伤、受 AM 生物攻击减伤，以及击杀 AM 生物后的回血与增益。
 * 所有效果值 ×<b>AM_EFFECT_MULT</b>。
 * </p>
 */
public class AlexMobsLink {

    /**
     * Set once by init so the class is registered a single time; registering twice would run every
     * handler twice.
     */
    private static boolean registered = false;

    // ---- 分类（未列出的 alexsmobs:* 归为 other）----
    private static final Set<String> BEAST = Set.of(
        "gorilla", "crocodile", "capuchin_monkey", "tiger", "rhinoceros",
        "elephant", "moose", "warped_toad", "komodo_dragon", "grizzly_bear",
        "snow_leopard", "maned_wolf", "raccoon", "mungus", "platypus",
        "seal", "sea_bear", "emu", "gazelle", "bison",
        "skunk", "tusklin", "kangaroo", "tasmanian_devil", "dropbear",
        "potoo", "jerboa", "gelada_monkey", "anteater");
    private static final Set<String> VENOM = Set.of(
        "centipede_head", "komodo_dragon", "warped_toad", "tarantula_hawk",
        "cockroach", "crimson_mosquito", "fly", "leafcutter_ant", "warped_mosco",
        "rattlesnake");
    private static final Set<String> FLYING = Set.of(
        "crow", "vulture", "bald_eagle", "roadrunner", "sunbird", 
        "toucan", "hummingbird", "blue_jay", "fly", "crimson_mosquito", 
        "tarantula_hawk", "skelewag", "soul_vulture", "seagull");
    private static final Set<String> AQUATIC = Set.of(
        "orca", "hammerhead_shark", "frilled_shark", "cachalot_whale", 
        "giant_squid", "mimic_octopus", "lobster", "seal", "sea_bear",
        "catfish", "flying_fish", "mudskipper", "shoebill");
    /**
     * Checked first in groupOf, so orca, cachalot_whale and the sharks report titan and never
     * aquatic.
     */
    private static final Set<String> TITAN = Set.of(
        "elephant", "rhinoceros", "cachalot_whale", "orca", "hammerhead_shark", 
        "frilled_shark", "giant_squid");

    public static void init() {
        if (registered) return;
        registered = true;
        MinecraftForge.EVENT_BUS.register(AlexMobsLink.class);
        LogUtils.getLogger().info("Cyvalix: Alex's Mobs 联动已挂载（16 海克斯 / 走兽·毒物·天禽·水生·巨兽·首领六系克制 / 锻造词条）");
    }

    private static double eff(Player player, String key) {
        PlayerData data = ModCapabilities.get(player);
        return HextechEvents.effect(data, key) * HexConfig.AM_EFFECT_MULT.get();
    }

    /**
     * Gate used by every handler: an entity qualifies if its type's registry key has the alexsmobs
     * namespace, whether or not it appears in any set.
     */
    private static boolean isAm(LivingEntity target) {
        ResourceLocation key = ForgeRegistries.ENTITY_TYPES.getKey(target.m_6095_());
        return key != null && "alexsmobs".equals(key.m_135827_());
    }

    /**
     * Returns other for alexsmobs paths found in no set; in onDamage that group adds only the
     * general bonus. For example, fly is in both VENOM and FLYING and resolves to venom.
     */
    private static String groupOf(LivingEntity target) {
        ResourceLocation key = ForgeRegistries.ENTITY_TYPES.getKey(target.m_6095_());
        if (key == null || !"alexsmobs".equals(key.m_135827_())) return "";
        String path = key.m_135815_();
        // 部分实体同属多个子集，按以下顺序先匹配者为准
        if (TITAN.contains(path)) return "titan";
        if (VENOM.contains(path)) return "venom";
        if (FLYING.contains(path)) return "flying";
        if (AQUATIC.contains(path)) return "aquatic";
        if (BEAST.contains(path)) return "beast";
        return "other";
    }

    // ---------------------------------------------------------------- 伤害加成（主路径）----
    @SubscribeEvent
    public static void onDamage(LivingDamageEvent event) {
        if (event.getEntity().m_213877_()) return;
        if (event.getSource().m_7639_() instanceof ServerPlayer sp) {
            if (!isAm(event.getEntity())) return;
            String group = groupOf(event.getEntity());
            // 通用 + 分系乘数
            double mul = eff(sp, "am_mob_damage") + eff(sp, "am_mob_master") + eff(sp, "am_apex") + eff(sp, "am_wild_lord") + eff(sp, "am_predator");
            // The other group has no case and adds nothing, so it keeps only the general sum.
            switch (group) {
                case "beast" -> mul += eff(sp, "am_beast_damage");
                case "venom" -> mul += eff(sp, "am_venom_damage");
                case "flying" -> mul += eff(sp, "am_flying_damage");
                case "aquatic" -> mul += eff(sp, "am_aquatic_damage");
                case "titan" -> mul += eff(sp, "am_titan_damage");
            }
            // Boss 加成
            if (event.getEntity().m_21233_() >= 100.0f) {
                mul += eff(sp, "am_boss_damage");
            }
            if (mul > 0) {
                // The bonus is capped at +500%. A mul of 1.5 turns 8 damage into 8 * 2.5 = 20.
                event.setAmount(event.getAmount() * (float) (1.0 + Math.min(5.0, mul)));
            }
        }
    }

    // ---------------------------------------------------------------- 防御减伤 ----
    @SubscribeEvent
    public static void onHurt(LivingHurtEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer victim)) return;
        DamageSource src = event.getSource();
        LivingEntity srcEnt = (src.m_7639_() instanceof LivingEntity le) ? le : null;
        // Hits with no living source entity, or from entities outside alexsmobs, keep their full
        // damage.
        if (srcEnt == null || !isAm(srcEnt)) return;
        double resist = eff(victim, "am_mob_resist") + eff(victim, "am_mob_master") + eff(victim, "am_apex") + eff(victim, "am_wild_lord")
            + eff(victim, "am_totem");
        if (resist > 0) {
            // Reduction is capped at 90%. A resist of 0.5 halves a 12 damage hit to 6.
            event.setAmount(event.getAmount() * (float) (1.0 - Math.min(0.9, resist)));
        }
    }

    // ---------------------------------------------------------------- 击杀奖励 ----
    @SubscribeEvent
    public static void onKill(LivingDeathEvent event) {
        if (!(event.getSource().m_7639_() instanceof ServerPlayer sp)) return;
        if (!isAm(event.getEntity())) return;
        // When m_6084_ is false on the killer, every reward is skipped before any effect lookup.
        if (!sp.m_6084_()) return;
        double heal = eff(sp, "am_kill_heal") + eff(sp, "am_wild_lord") + eff(sp, "am_predator");
        if (heal > 0) sp.m_5634_((float) heal);
        // 力量 buff
        double buffLvl = eff(sp, "am_kill_buff");
        if (buffLvl > 0) {
            // The amplifier is the level minus one, capped at 5, for 100 ticks. A buff of 1 gives
            // amplifier 0, and a buff of 3.7 gives (int) 2.7 = 2. A value between 0 and 1 gives a
            // negative fraction that the int cast truncates to 0.
            sp.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 100,
                (int) Math.min(5, buffLvl - 1), false, true));
        }
        double speedLvl = eff(sp, "am_kill_speed");
        if (speedLvl > 0) {
            // Uses the same scheme with a cap of 2 and a duration of 70 ticks; a speed value of 4
            // gives amplifier min(2, 3) = 2.
            sp.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 70,
                (int) Math.min(2, speedLvl - 1), false, true));
        }
    }
}
