/*
 * Adjusts combat involving Twilight Forest entities using the player's hextech effect values, and
 * identifies bosses only by their registry namespace and path. onDamage raises damage that a
 * server player deals to a boss or deals inside the twilight_forest dimension; onHurt reduces
 * damage a server player takes; onKill grants healing, a timed damage window and a guard buff when
 * a boss dies. BOSS_KILL_BUFF holds game-time deadlines written by onKill, read by onDamage and
 * pruned by onKill and onTick, while TF_GUARD_CD is used only by onKill. init must be called to
 * put the static handlers on the Forge event bus.
 */
package com.cyvalix.link;

import com.cyvalix.capability.ModCapabilities;
import com.cyvalix.capability.PlayerData;
import com.cyvalix.config.HexConfig;
import com.cyvalix.event.HextechEvents;
import com.mojang.logging.LogUtils;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * 暮色森林（Twilight Forest）联动。
 *
 * <p>按实体注册名路径判别暮色森林 Boss，依玩家海克斯效果对 Boss 增伤、减免 Boss 伤害，
 * 在暮色森林维度内额外增伤/减伤，并处理击杀 Boss 后的回复、限时增伤与 class_twilight_guard 效果。
 * 本类不导入任何 TF 类。</p>
 */
public class TwilightLink {

    /**
     * Guards init so the class is registered on the event bus only once.
     */
    private static boolean registered = false;

    // 暮色森林实体注册名路径：
    private static final Set<String> BOSS = Set.of(                  // 泛 TF Boss 兜底
        "naga", "lich", "hydra", "minoshroom", "alpha_yeti", "snow_queen",
        "ur_ghast", "knight_phantom", "ice_crystal", "troll", "giant_miner", "armored_giant", "plateau_boss"
    );
    private static final Set<String> NAGA = Set.of("naga");
    private static final Set<String> LICH = Set.of("lich");
    private static final Set<String> MINOSHROOM = Set.of("minoshroom");
    private static final Set<String> UR_GHAST = Set.of("ur_ghast");
    private static final Set<String> KNIGHT_PHANTOM = Set.of("knight_phantom");
    /**
     * Group sets can hold paths missing from BOSS, such as yeti and snow_guardian, and bossOf
     * still reports those as boss groups.
     */
    private static final Set<String> YETI = Set.of("yeti", "alpha_yeti");
    private static final Set<String> SNOW_QUEEN = Set.of("snow_queen", "ice_crystal", "snow_guardian");
    private static final Set<String> TF_HYDRA = Set.of("hydra");
    private static final Set<String> TROLL = Set.of("troll", "giant_miner", "armored_giant");
    private static final Set<String> PLATEAU = Set.of("plateau_boss");

    /**
     * Only the path of the dimension id is compared, so any namespace whose dimension path matches
     * counts as twilight.
     */
    private static final String DIM_TWILIGHT = "twilight_forest";

    /** 玩家 → 击杀 Boss 后限时增伤的到期时刻（game time），由击杀与定期 tick 清理过期项。 */
    private static final Map<UUID, Long> BOSS_KILL_BUFF = new ConcurrentHashMap<>();
    /** class_twilight_guard 冷却到期时刻（game time）。 */
    private static final Map<UUID, Long> TF_GUARD_CD = new ConcurrentHashMap<>();

    public static void init() {
        if (registered) return;
        registered = true;
        MinecraftForge.EVENT_BUS.register(TwilightLink.class);
        LogUtils.getLogger().info("Cyvalix: 暮色森林（Twilight Forest）联动已挂载（18 海克斯 / BOSS 进度克制 / 维度强化 / 锻造词条）");
    }

    /** 取玩家的海克斯效果值，并乘暮色联动总倍率 TF_EFFECT_MULT。 */
    private static double eff(Player p, String key) {
        PlayerData d = ModCapabilities.get(p);
        // The multiplier scales every Twilight effect at once; for example, an effect of 0.2 with
        // a multiplier of 1.5 gives 0.3.
        return HextechEvents.effect(d, key) * HexConfig.TF_EFFECT_MULT.get();
    }

    /** 通过实体类型注册名反查所属 Boss 组。返回组名，非 Boss 返回空串。 */
    private static String bossOf(LivingEntity target) {
        ResourceLocation key = ForgeRegistries.ENTITY_TYPES.getKey(target.m_6095_());
        // Only the twilightforest namespace qualifies; anything else gives the empty string, which
        // every caller treats as not a boss.
        if (key == null || !"twilightforest".equals(key.m_135827_())) return "";
        String path = key.m_135815_();
        // 先查细分组，再用泛兜底
        if (PLATEAU.contains(path)) return "plateau";
        if (NAGA.contains(path)) return "naga";
        if (LICH.contains(path)) return "lich";
        if (MINOSHROOM.contains(path)) return "minoshroom";
        if (UR_GHAST.contains(path)) return "ur_ghast";
        if (KNIGHT_PHANTOM.contains(path)) return "knight";
        if (YETI.contains(path)) return "yeti";
        if (SNOW_QUEEN.contains(path)) return "snow";
        if (TF_HYDRA.contains(path)) return "tf_hydra";
        if (TROLL.contains(path)) return "troll";
        if (BOSS.contains(path)) return "boss";
        return "";
    }

    /** 玩家是否位于暮色森林维度。 */
    private static boolean inTwilight(Player p) {
        try {
            // Any exception along this chain is treated as being outside the dimension.
            return DIM_TWILIGHT.equals(p.m_9236_().m_46472_().m_135782_().m_135815_());
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * 玩家对暮色 Boss 的增伤：按 Boss 组取对应效果，加泛 Boss 增伤、维度增伤与击杀 Boss 后的限时增伤，
     * 总加成上限 5 倍。
     */
    @SubscribeEvent
    public static void onDamage(LivingDamageEvent event) {
        if (event.getEntity().m_213877_()) return;
        // Only damage whose source entity is a ServerPlayer is boosted.
        if (event.getSource().m_7639_() instanceof ServerPlayer sp) {
            LivingEntity target = event.getEntity();
            String group = bossOf(target);
            double mul = 0;
            switch (group) {
                case "naga" -> mul += eff(sp, "tf_naga_damage");
                case "lich" -> mul += eff(sp, "tf_lich_damage");
                case "minoshroom" -> mul += eff(sp, "tf_minoshroom_damage");
                case "ur_ghast" -> mul += eff(sp, "tf_ur_ghast_damage");
                case "knight" -> mul += eff(sp, "tf_knight_phantom_damage");
                case "yeti" -> mul += eff(sp, "tf_yeti_damage");
                case "snow" -> mul += eff(sp, "tf_snow_queen_damage");
                case "tf_hydra" -> mul += eff(sp, "tf_hydra_damage");
                case "troll" -> mul += eff(sp, "tf_troll_damage");
                case "plateau" -> mul += eff(sp, "tf_plateau_damage") + eff(sp, "tf_boss_damage");
                default -> { /* 非细分 Boss 只走下方泛 Boss 增伤与维度增伤 */ }
            }
            // plateau adds tf_boss_damage inside the switch and the other groups add it here, so
            // each boss group gets it exactly once and a non-boss gets none.
            if (!group.isEmpty() && !"plateau".equals(group)) mul += eff(sp, "tf_boss_damage");   // plateau 已在上方计入
            if (inTwilight(sp)) mul += eff(sp, "tf_dimension_damage");                 // 在暮色森林内额外增伤
            // 击杀 Boss 后 30s 内额外增伤
            Long expire = BOSS_KILL_BUFF.get(sp.m_20148_());
            // The buff applies only while its stored deadline is still later than the current game
            // time.
            if (expire != null && expire > sp.m_9236_().m_46467_()) mul += eff(sp, "tf_boss_kill_buff");
            // The bonus is capped at 5, so damage is at most ×6. Example: 0.5 boss + 0.3 generic +
            // 0.2 dimension = 1.0, so 10 damage becomes 20.
            if (mul > 0) event.setAmount(event.getAmount() * (float) (1 + Math.min(5.0, mul)));
        }
    }

    /** 玩家受 Boss 攻击时减伤 / 在暮色森林内减伤，减伤上限 90%。 */
    @SubscribeEvent
    public static void onHurt(LivingHurtEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer vp)) return;
        DamageSource src = event.getSource();
        double resist = 0;
        LivingEntity srcEnt = src.m_7639_() instanceof LivingEntity le ? le : null;
        // Sources that are not living entities skip the boss check but can still get the dimension
        // resist.
        if (srcEnt != null && !bossOf(srcEnt).isEmpty()) resist += eff(vp, "tf_boss_resist");
        if (inTwilight(vp)) resist += eff(vp, "tf_dimension_resist");
        // Example: 0.4 boss resist + 0.7 dimension resist = 1.1, capped at 0.9, so 20 damage
        // becomes 2.
        if (resist > 0) event.setAmount(event.getAmount() * (float) (1 - Math.min(0.9, resist)));
    }

    /** 击杀 Boss：回复、挂载限时增伤、触发 class_twilight_guard。 */
    @SubscribeEvent
    public static void onKill(LivingDeathEvent event) {
        if (!(event.getSource().m_7639_() instanceof ServerPlayer sp)) return;
        LivingEntity dead = event.getEntity();
        if (bossOf(dead).isEmpty()) return;
        // 击杀回复
        double heal = eff(sp, "tf_boss_kill_heal");
        // Healing is applied only when heal is positive and m_6084_ is true.
        if (heal > 0 && sp.m_6084_()) sp.m_5634_((float) heal);
        // 击杀 Boss 增益挂载（30s 内额外增伤）
        if (eff(sp, "tf_boss_kill_buff") > 0) {
            // 600 ticks from now, which is 30 seconds at the standard 20 ticks per second; a new
            // kill overwrites and extends the deadline.
            BOSS_KILL_BUFF.put(sp.m_20148_(), sp.m_9236_().m_46467_() + 600L);
            // 表过大时顺带清理过期项
            if (BOSS_KILL_BUFF.size() > 256) {
                long now = sp.m_9236_().m_46467_();
                BOSS_KILL_BUFF.entrySet().removeIf(e -> e.getValue() <= now);
            }
        }
        if (eff(sp, "class_twilight_guard") > 0) {
            Long cd = TF_GUARD_CD.get(sp.m_20148_());
            long now = sp.m_9236_().m_46467_();
            // Triggers when there is no entry or the cooldown has been reached, and writes the
            // next deadline before applying the effect.
            if (cd == null || now >= cd) {
                TF_GUARD_CD.put(sp.m_20148_(), now + 6000L); // 5min 冷却
                sp.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 200, 4, true, false)); // 10s 抗性提升
                sp.m_5661_(Component.m_237115_("message.cyvalix.class_twilight_guard"), true);
            }
        }
    }

    /** 定期清扫 BOSS_KILL_BUFF 过期项（每 2s 扫一次）。 */
    @SubscribeEvent
    public static void onTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer sp)) return;
        // f_19797_ % 40 lets through one tick in forty per player, so the shared map is swept more
        // often when more players are online.
        if (sp.f_19797_ % 40 != 0) return;
        long now = sp.m_9236_().m_46467_();
        BOSS_KILL_BUFF.entrySet().removeIf(e -> e.getValue() <= now);
    }
}
