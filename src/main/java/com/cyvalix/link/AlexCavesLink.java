/*
 * Adjusts combat and survival for players against entities whose registry namespace is alexscaves,
 * with static handlers hooked onto the Forge event bus when init runs. Each handler reads a
 * per-player value through eff, which scales the HextechEvents effect by the AC_EFFECT_MULT
 * config. groupOf sorts a target into one group by its entity path, and the damage, hurt and kill
 * handlers pick effect keys from that group. Breathing and per-tick effects depend instead on the
 * biome path from biomePath. Every handler acts only when a ServerPlayer is involved.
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

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.biome.Biome;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingBreatheEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Alex's Caves 联动。
 * <p>
 * 按 {@code alexscaves:*} 实体所属群组调整玩家造成 / 受到的伤害，
 * 并提供深渊呼吸、遗忘之穴夜视、糖果腔回血与史前击杀回血等效果。
 * 所有效果值 ×<b>AC_EFFECT_MULT</b>。
 * </p>
 */
public class AlexCavesLink {

    /**
     * Guards init so the class is registered on the event bus at most once; registering twice
     * would make every handler fire twice per event.
     */
    private static boolean registered = false;

    /**
     * Paths are matched only after groupOf has confirmed the alexscaves namespace. Some paths sit
     * in more than one set (watcher is in both TOXIC and DARK), and groupOf's check order decides
     * which group they get.
     */
    private static final Set<String> PREHISTORIC = Set.of(
        "tremorzilla", "tremorsaurus", "luxtructosaurus", "relicheirus",
        "atlatitan", "subterranodon", "vallumraptor", "grottoceratops",
        "trilocaris", "dinosaur_spirit");
    private static final Set<String> MAGNETIC = Set.of(
        "magnetron", "boundroid", "boundroid_winch", "ferrouslime",
        "teletor", "notor");
    private static final Set<String> RADIATION = Set.of(
        "nucleeper", "radgill", "gammaroach", "brainiac", "raycat");
    private static final Set<String> TOXIC = Set.of(
        "corrodent", "underzealot", "watcher", "forsaken", "gossamer_worm");
    private static final Set<String> DARK = Set.of(
        "vesper", "watcher", "forsaken", "gloomoth", "corrodent");
    private static final Set<String> DEEP = Set.of(
        "deep_one", "deep_one_knight", "deep_one_mage", "hullbreaker",
        "lanternfish", "tripodfish", "sea_pig", "mine_guardian");
    private static final Set<String> CANDY = Set.of(
        "candicorn", "caniac", "caramel_cube", "gummy_bear", "gum_worm",
        "gum_worm_segment", "gingerbread_man", "gumbeeper", "sweetish_fish", "licowitch");
    /**
     * Both paths here are also in PREHISTORIC. Because groupOf checks MEGA first they report mega,
     * which onDamage and onKill handle exactly like prehistoric.
     */
    private static final Set<String> MEGA = Set.of("tremorzilla", "tremorsaurus");
    /**
     * brainiac is also in RADIATION. Checking BRAINIAC earlier gives it its own group, whose
     * damage bonus adds the radiation key on top of the brainiac key.
     */
    private static final Set<String> BRAINIAC = Set.of("brainiac");

    /**
     * These are compared only against the path part of the current biome key, so a biome with the
     * same path in another namespace also matches.
     */
    private static final String BIOME_ABYSSAL = "abyssal_chasm";
    private static final String BIOME_FORLORN = "forlorn_hollows";
    private static final String BIOME_CANDY = "candy_cavity";

    private static final Map<UUID, Long> KILL_HEAL_CD = new ConcurrentHashMap<>();

    public static void init() {
        if (registered) return;
        registered = true;
        MinecraftForge.EVENT_BUS.register(AlexCavesLink.class);
        LogUtils.getLogger().info("Cyvalix: Alex's Caves 联动已挂载（20 海克斯 / 辐射·毒性·深渊·磁力·糖果·遗忘六系克制 / 锻造词条）");
    }

    /**
     * Multiplies the raw effect for key by the config multiplier; for example, an effect of 0.3
     * with AC_EFFECT_MULT 2.0 gives 0.6. Callers treat any value above zero as active.
     */
    private static double eff(Player player, String key) {
        PlayerData data = ModCapabilities.get(player);
        return HextechEvents.effect(data, key) * HexConfig.AC_EFFECT_MULT.get();
    }

    /**
     * Returns an empty string for entities outside alexscaves and for paths found in no set, and
     * every caller reads that as no group.
     */
    private static String groupOf(LivingEntity target) {
        ResourceLocation key = ForgeRegistries.ENTITY_TYPES.getKey(target.m_6095_());
        if (key == null || !"alexscaves".equals(key.m_135827_())) return "";
        String path = key.m_135815_();
        // 部分实体同属多个子集，按以下顺序先匹配者为准
        if (MEGA.contains(path)) return "mega";
        if (BRAINIAC.contains(path)) return "brainiac";
        if (PREHISTORIC.contains(path)) return "prehistoric";
        if (MAGNETIC.contains(path)) return "magnetic";
        if (RADIATION.contains(path)) return "radiation";
        if (TOXIC.contains(path)) return "toxic";
        if (DARK.contains(path)) return "dark";
        if (DEEP.contains(path)) return "deep";
        if (CANDY.contains(path)) return "candy";
        return "";
    }

    /**
     * Looks up the biome holder at the player's block position and returns the path of its key, or
     * empty when the holder has no key. Any thrown error also yields empty, so biome-dependent
     * effects simply stay off.
     */
    private static String biomePath(Player player) {
        try {
            Holder<Biome> holder = player.m_9236_().getBiome(player.m_20183_());
            ResourceKey<Biome> biomeKey = holder.unwrapKey().orElse(null);
            return biomeKey == null ? "" : biomeKey.m_135782_().m_135815_();
        } catch (Throwable ignored) {
            return "";
        }
    }

    private static boolean underwater(Player player) {
        return player.isUnderWater() || player.m_20069_();
    }

    // ---------------------------------------------------------------- 伤害加成（主路径）----
    @SubscribeEvent
    public static void onDamage(LivingDamageEvent event) {
        if (event.getEntity().m_213877_()) return;
        // The bonus comes from the player that the source reports as its entity; damage with any
        // other source entity, or none, is left unchanged.
        if (event.getSource().m_7639_() instanceof ServerPlayer sp) {
            // 只处理群组敌方（Alex's Caves 包下的实体）
            String group = groupOf(event.getEntity());
            if (group.isEmpty()) return;
            // prehistoric and mega share one sum of two keys, and brainiac adds the radiation key
            // to its own, so those groups can stack two effects.
            double mul = switch (group) {
                case "prehistoric", "mega" ->
                    eff(sp, "ac_prehistoric_damage") + eff(sp, "ac_tremorzilla_damage");
                case "magnetic" -> eff(sp, "ac_magnetic_damage");
                case "radiation" -> eff(sp, "ac_radiation_damage");
                case "toxic" -> eff(sp, "ac_toxic_damage");
                case "dark" -> eff(sp, "ac_dark_damage");
                case "deep" -> eff(sp, "ac_deep_damage");
                case "candy" -> eff(sp, "ac_candy_damage");
                case "brainiac" -> eff(sp, "ac_brainiac_damage") + eff(sp, "ac_radiation_damage");
                default -> 0.0;
            };
            // The bonus is capped at +500%. With mul 0.4, a 10 damage hit becomes 10 * 1.4 = 14,
            // and any mul above 5 multiplies by 6. A non-positive sum leaves the damage untouched
            // rather than lowering it.
            if (mul > 0) {
                event.setAmount(event.getAmount() * (float) (1.0 + Math.min(5.0, mul)));
            }
        }
    }

    // ---------------------------------------------------------------- 防御减伤 ----
    @SubscribeEvent
    public static void onHurt(LivingHurtEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer victim)) return;
        DamageSource src = event.getSource();
        // Resistances are matched by substring on the string from src.m_19385_(), so any id
        // containing one of the keywords qualifies, and several matches add up.
        String msg = src.m_19385_();
        double resist = 0;
        if (msg.contains("radiation")) resist += eff(victim, "ac_radiation_resist");
        if (msg.contains("acid") || msg.contains("toxic")) resist += eff(victim, "ac_toxic_resist");
        if (msg.contains("magnetic") || msg.contains("lightning")) resist += eff(victim, "ac_magnetic_resist");
        // 深渊系减伤（用 src 实体判断来源群）
        if (resist == 0 && src.m_7639_() instanceof LivingEntity srcEnt) {
            String group = groupOf(srcEnt);
            if ("deep".equals(group)) resist += eff(victim, "ac_deep_resist");
        }
        // Reduction is capped at 90%. A resist of 0.25 turns 20 damage into 20 * 0.75 = 15, and a
        // resist of 1.2 still leaves 10% of the hit.
        if (resist > 0) {
            event.setAmount(event.getAmount() * (float) (1.0 - Math.min(0.9, resist)));
        }
    }

    // ---------------------------------------------------------------- 水下呼吸 ----
    @SubscribeEvent
    public static void onBreathe(LivingBreatheEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        if (!underwater(sp)) return;
        // Breathing is forced on only for an underwater player with a positive ac_deep_breath
        // value in the abyssal biome path; otherwise the event keeps whatever value it already
        // had.
        if (eff(sp, "ac_deep_breath") > 0 && BIOME_ABYSSAL.equals(biomePath(sp))) {
            event.setCanBreathe(true);
        }
    }

    // ---------------------------------------------------------------- 史前系击杀回血 ----
    @SubscribeEvent
    public static void onKill(LivingDeathEvent event) {
        // Only kills whose source entity is a ServerPlayer and whose target is mega or prehistoric
        // heal. The amount is the scaled effect value itself, not a percentage.
        if (!(event.getSource().m_7639_() instanceof ServerPlayer sp)) return;
        String group = groupOf(event.getEntity());
        if (!("prehistoric".equals(group) || "mega".equals(group))) return;
        
        double heal = eff(sp, "ac_prehistoric_kill_heal");
        if (heal > 0 && sp.m_6084_()) {
            sp.m_5634_((float) heal);
        }
    }

    // ---------------------------------------------------------------- 生物群系效果：夜视 / 糖果回血 ----
    @SubscribeEvent
    public static void onTick(TickEvent.PlayerTickEvent event) {
        // Acting only in the END phase evaluates the effects once per player tick; without this
        // check they would also run in the START phase.
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer sp)) return;

        String biome = biomePath(sp);
        // 遗忘之穴 + 深暗视觉：每 3s 赋夜视
        if (BIOME_FORLORN.equals(biome) && eff(sp, "ac_dark_vision") > 0
            && sp.f_19797_ % 60 == 0) {
            // The 60-tick check refreshes a 320-tick effect long before it runs out, which at 20
            // ticks per second is every 3 s for a 16 s effect. Amplifier 0 is level I, and the two
            // false flags turn off both ambient and visible.
            sp.m_7292_(new MobEffectInstance(MobEffects.NIGHT_VISION, 320, 0, false, false));
        }
        // 糖果腔再生（每 10s）
        if (BIOME_CANDY.equals(biome) && sp.f_19797_ % 200 == 0) {
            // The effect lookup runs only when f_19797_ is a multiple of 200, i.e. every 10 s at
            // 20 ticks per second, and the heal then applies the scaled ac_candy_heal amount
            // directly.
            double heal = eff(sp, "ac_candy_heal");
            if (heal > 0 && sp.m_6084_()) sp.m_5634_((float) heal);
        }
    }
}
