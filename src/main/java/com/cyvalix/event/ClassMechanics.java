/*
 * Applies class effect keys through several event hooks. Kills build per-player counters and ready
 * deadlines, damage dealt by a player reads and consumes them, damage taken is cancelled or
 * reduced, and eating raises a satiety counter. All state lives in static UUID-keyed maps shared
 * by the handlers, so onKill must fill a ready window before onDamage can use it. A player's death
 * clears counters and ready windows but keeps cooldowns and the dragon ward, and a periodic tick
 * check drops counters whose key the player has lost.
 */
package com.cyvalix.event;

import com.cyvalix.capability.ModCapabilities;
import com.cyvalix.capability.PlayerData;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Bee;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.armortrim.ArmorTrim;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Non-generic class mechanics, resolved from class effect keys.
 *
 * Notes:
 *   - Armor trims are read from the ArmorTrim component
 *     (ArmorTrim.getTrim(registry, stack)).
 *   - Mod-specific checks use the registry namespace of the entity or item.
 */
public final class ClassMechanics {

    /**
     * Per-player state keyed by UUID. Long values are deadlines in the level's game time, which a
     * respawn or a new login does not restart.
     * Counters return to 0 when they trigger.
     */
    private static final Map<UUID, Integer> BLADE_COMBO = new ConcurrentHashMap<>();
    /**
     * Deadline for the next doubled blade hit, set by onKill after five blade kills.
     */
    private static final Map<UUID, Long> BLADE_READY = new ConcurrentHashMap<>();
    /**
     * Cataclysm kill counter, kept between 0 and 4 because it resets to 0 on the fifth kill.
     */
    private static final Map<UUID, Integer> HUNT_STACK = new ConcurrentHashMap<>();
    private static final Map<UUID, Long> HUNT_READY = new ConcurrentHashMap<>();
    /**
     * Game time from which relic guard may trigger again; an absent entry means it is ready.
     */
    private static final Map<UUID, Long> RELIC_GUARD_CD = new ConcurrentHashMap<>();
    /**
     * Deadline of the dragon ward read by dragonWarded; clearState never removes it.
     */
    private static final Map<UUID, Long> DRAGON_SLAIN = new ConcurrentHashMap<>();
    /**
     * Consecutive qualifying shots on the target stored in GUN_TARGET.
     */
    private static final Map<UUID, Integer> GUN_STREAK = new ConcurrentHashMap<>();
    private static final Map<UUID, UUID> GUN_TARGET = new ConcurrentHashMap<>();
    private static final Map<UUID, Integer> SOUL_STACK = new ConcurrentHashMap<>();
    /**
     * Food counter capped at 10 in onEat.
     */
    private static final Map<UUID, Integer> SATIETY = new ConcurrentHashMap<>();
    private static final Map<UUID, Long> TRIM_BLAST_CD = new ConcurrentHashMap<>();

    /** Set while the soul nova deals its AoE damage, so onDamage leaves that damage unmodified. */
    private static boolean novaActive = false;

    private ClassMechanics() {
    }

    /**
     * Returns 0.0 when the player has no capability data, so has() treats that player as lacking
     * every key.
     */
    private static double eff(Player p, String key) {
        PlayerData d = ModCapabilities.get(p);
        return d == null ? 0.0 : HextechEvents.effect(d, key);
    }

    private static boolean has(Player p, String key) {
        return eff(p, key) > 0.0;
    }

    /**
     * Returns an empty namespace when the entity type has no registry key, which matches none of
     * the namespaces tested here.
     */
    private static String nsOf(Entity e) {
        ResourceLocation key = ForgeRegistries.ENTITY_TYPES.getKey(e.m_6095_());
        return key == null ? "" : key.m_135827_();
    }

    /**
     * Counts stacks, not item units: a stack of 16 counts as 1. The main inventory, f_35975_ and
     * the offhand list are all scanned.
     */
    private static int countItems(Player p, String ns) {
        int n = 0;
        for (ItemStack st : p.m_150109_().items) if (isNs(st, ns)) n++;
        for (ItemStack st : p.m_150109_().f_35975_) if (isNs(st, ns)) n++;
        for (ItemStack st : p.m_150109_().offhand) if (isNs(st, ns)) n++;
        return n;
    }

    private static boolean isNs(ItemStack st, String ns) {
        if (st == null || st.m_41619_()) return false;
        ResourceLocation key = ForgeRegistries.ITEMS.getKey(st.m_41720_());
        return key != null && ns.equals(key.m_135827_());
    }

    private static boolean bladeHeld(Player p) {
        return isNs(p.m_21205_(), "slashblade");
    }

    /**
     * Counts the stacks from m_6168_ for which an ArmorTrim lookup is present.
     */
    private static int countTrims(ServerPlayer p) {
        int n = 0;
        for (ItemStack a : p.m_6168_())
            if (ArmorTrim.m_266285_(p.m_9236_().m_9598_(), a).isPresent()) n++;
        return n;
    }

    @SubscribeEvent
    public static void onDamage(LivingDamageEvent event) {
        // Nova hits from onKill pass through unmodified, so the nova neither consumes nor benefits
        // from the bonuses below.
        if (novaActive) return;
        if (!(event.getSource().m_7639_() instanceof ServerPlayer sp)) return;
        LivingEntity target = event.getEntity();
        // Skip targets that are already removed from the world.
        if (target.m_213877_()) return;
        float amount = event.getAmount();
        if (amount <= 0) return;

        // 刃破追连：5 kills with a held blade grant a 2x ready window
        Long blade = BLADE_READY.get(sp.m_20148_());
        // The window is inclusive: a deadline of 1400 still allows a hit at game time 1400.
        // Removing the entry means one doubled hit per window, and the blade must be held at the
        // time of the hit as well.
        if (blade != null && sp.m_9236_().m_46467_() <= blade && has(sp, "class_blade_finisher")
                && bladeHeld(sp)) {
            amount *= 2f;
            BLADE_READY.remove(sp.m_20148_());
        }
        // 狩印汇印：5 Cataclysm kills grant a 2x ready window
        Long hunt = HUNT_READY.get(sp.m_20148_());
        if (hunt != null && sp.m_9236_().m_46467_() <= hunt && has(sp, "class_hunt_mark")) {
            // The multipliers compound, so with both windows ready a hit is multiplied 2 × 2 = 4×.
            amount *= 2f;
            HUNT_READY.remove(sp.m_20148_());
        }
        // 枪域专注：five shots on one target in a row grant +100%
        if (has(sp, "class_gun_focus") && isTaczShot(event)) {
            UUID prev = GUN_TARGET.get(sp.m_20148_());
            UUID now = target.m_20148_();
            // Hits on A, A, A, A, A give streak values 1 to 5; the fifth doubles and resets to 0,
            // so a sixth hit on A starts over at 1. Switching to another target restarts at 1.
            int streak = now.equals(prev) ? GUN_STREAK.getOrDefault(sp.m_20148_(), 0) + 1 : 1;
            GUN_TARGET.put(sp.m_20148_(), now);
            if (streak >= 5) {
                amount *= 2f;
                streak = 0;
            }
            GUN_STREAK.put(sp.m_20148_(), streak);
        }
        // 遗物之力：at ≥3 Artifacts items
        if (has(sp, "class_artifact_might") && countItems(sp, "artifacts") >= 3) {
            // Flat bonuses are added after the multipliers: for example, 4 damage with a blade
            // window becomes 8, then 9.
            amount += 1f;
        }
        // 嗜饮渐强：satiety stacks
        int sat = SATIETY.getOrDefault(sp.m_20148_(), 0);
        if (sat > 0 && has(sp, "class_satiety_stack")) {
            // At the cap of 10 satiety this adds 5 damage.
            amount += sat * 0.5f;
        }
        event.setAmount(amount);
    }

    private static boolean isTaczShot(LivingDamageEvent event) {
        Entity direct = event.getSource().m_7640_();
        // A shot is identified by the direct entity's class name containing "tacz".
        return direct != null && direct.getClass().getName().contains("tacz");
    }

    @SubscribeEvent
    public static void onHurt(LivingHurtEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        float amount = event.getAmount();
        if (amount <= 0) return;

        // 巨龙授权：while the warding window is open, dragon strikes fully negate
        if (has(sp, "class_dragon_slayer") && dragonWarded(sp)
                && event.getSource().m_7639_() instanceof LivingEntity le
                && "iceandfire".equals(nsOf(le))) {
            // Here the registry path is matched, and "serpent" counts in addition to "dragon" and
            // "hydra".
            ResourceLocation k = ForgeRegistries.ENTITY_TYPES.getKey(le.m_6095_());
            String path = k == null ? "" : k.m_135815_();
            if (path.contains("dragon") || path.contains("hydra") || path.contains("serpent")) {
                event.setCanceled(true);
                return;
            }
        }

        // 遗物庇护：lethal hit → set HP to 1 (60s CD)
        if (has(sp, "class_relic_guard") && countItems(sp, "relics") > 0) {
            Long cd = RELIC_GUARD_CD.get(sp.m_20148_());
            // A missing entry means ready. Otherwise the game time must reach the stored deadline.
            boolean ready = cd == null || sp.m_9236_().m_46467_() >= cd;
            // Lethal means the amount is at least sp.m_21223_(). Cancelling the damage and setting
            // the value to 1 leaves the player alive.
            if (ready && amount >= sp.m_21223_()) {
                event.setCanceled(true);
                sp.m_21153_(1f);
                // 1200 ticks gives a 60-second cooldown.
                RELIC_GUARD_CD.put(sp.m_20148_(), sp.m_9236_().m_46467_() + 1200L);
                sp.m_5661_(Component.m_237115_("message.cyvalix.class_relic_guard"), true);
                return;
            }
        }

        // The reductions subtract from one multiplier. For example, 12 Artifacts stacks (capped at
        // 0.10) and 3 trims (0.03) give 0.87, so 10 damage becomes 8.7.
        float mul = 1f;
        // 遗物之力: −1% per Artifacts item, cap 10%
        if (has(sp, "class_artifact_might"))
            mul -= Math.min(0.1f, countItems(sp, "artifacts") * 0.01f);
        // 纹章庇佑: −1% per trimmed armor piece, cap 15%; full trims negate an explosion (60s CD)
        if (has(sp, "class_trim_guard")) {
            int trims = countTrims(sp);
            mul -= Math.min(0.15f, trims * 0.01f);
            if (trims >= 4 && event.getSource().m_269533_(DamageTypeTags.IS_EXPLOSION)) {
                Long cd = TRIM_BLAST_CD.get(sp.m_20148_());
                if (cd == null || sp.m_9236_().m_46467_() >= cd) {
                    // The cooldown is stored before cancelling, and returning discards any
                    // reduction computed so far.
                    TRIM_BLAST_CD.put(sp.m_20148_(), sp.m_9236_().m_46467_() + 1200L);
                    event.setCanceled(true);
                    return;
                }
            }
        }
        // 蜂群转化: bees heal the player instead of hurting them
        if (has(sp, "class_bee_convert")
                && event.getSource().m_7639_() instanceof Bee) {
            // Bee damage is cancelled regardless of the multiplier, and 1.0 is healed only when
            // sp.m_6084_() holds.
            event.setCanceled(true);
            if (sp.m_6084_()) sp.m_5634_(1.0f);
            return;
        }
        // The damage is only rewritten when some reduction applied. The 0.5 floor caps the total
        // reduction at half, although the two caps above total at most 0.25.
        if (mul < 1f) event.setAmount(amount * Math.max(0.5f, mul));
    }

    @SubscribeEvent
    public static void onKill(LivingDeathEvent event) {
        if (!(event.getSource().m_7639_() instanceof ServerPlayer sp)) return;
        LivingEntity dead = event.getEntity();
        String ns = nsOf(dead);

        // 刃破追连: stacks on kills with a held blade
        if (has(sp, "class_blade_finisher") && bladeHeld(sp)) {
            int c = BLADE_COMBO.getOrDefault(sp.m_20148_(), 0) + 1;
            if (c >= 5) {
                // A 400-tick window, which is 20 seconds at 20 ticks per second.
                BLADE_READY.put(sp.m_20148_(), sp.m_9236_().m_46467_() + 400L);
                c = 0;
            }
            BLADE_COMBO.put(sp.m_20148_(), c);
        }
        // 狩印汇印: Cataclysm kills
        if (has(sp, "class_hunt_mark") && "cataclysm".equals(ns)) {
            int c = HUNT_STACK.getOrDefault(sp.m_20148_(), 0) + 1;
            if (c >= 5) {
                HUNT_READY.put(sp.m_20148_(), sp.m_9236_().m_46467_() + 600L);
                c = 0;
            }
            HUNT_STACK.put(sp.m_20148_(), c);
        }
        // 巨龙授权: kill → grant dragon warding
        if (has(sp, "class_dragon_slayer") && "iceandfire".equals(ns)
                && (dead.m_6095_().toString().contains("dragon")
                || dead.m_6095_().toString().contains("hydra"))) {
            // The 600-tick ward matches the 600-tick duration of the effect granted on the next
            // line.
            DRAGON_SLAIN.put(sp.m_20148_(), sp.m_9236_().m_46467_() + 600L);
            // Ambient is true and visible is false.
            sp.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 600, 0, true, false));
            sp.m_5661_(Component.m_237115_("message.cyvalix.class_dragon_slayer"), true);
        }
        // 灵魂终引: every 10 kills → 5 dmg nova around the player
        if (has(sp, "class_soul_nova")) {
            int c = SOUL_STACK.getOrDefault(sp.m_20148_(), 0) + 1;
            // The tenth kill triggers the nova. The counter is reset before any damage is dealt,
            // so kills caused by the nova itself start a fresh count.
            if (c >= 10) {
                SOUL_STACK.put(sp.m_20148_(), 0);
                // The finally block clears the flag even if a damage call throws, so onDamage is
                // not left skipping everything.
                novaActive = true;
                try {
                    AABB box = sp.m_20191_().m_82400_(5.0);
                    List<LivingEntity> list = sp.m_9236_().m_6443_(LivingEntity.class, box,
                            e -> e != sp && e.m_6084_() && !(e instanceof Player));
                    for (LivingEntity e : list) e.m_6469_(sp.m_269291_().indirectMagic(sp, sp), 5f);
                } finally {
                    novaActive = false;
                }
                sp.m_5661_(Component.m_237115_("message.cyvalix.class_soul_nova"), true);
            } else {
                SOUL_STACK.put(sp.m_20148_(), c);
            }
        }
        // 获心缚兽: Alex's Mobs kills grant a short Invisibility (8s)
        if (has(sp, "class_beast_calm") && "alexsmobs".equals(ns)) {
            sp.m_7292_(new MobEffectInstance(MobEffects.f_19609_, 160, 0, true, false));
        }
    }

    @SubscribeEvent
    public static void onEat(LivingEntityUseItemEvent.Finish event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        ItemStack stack = event.getItem();
        if (stack.m_41619_() || !stack.m_41614_()) return;

        // 嗜饮渐强: stack satiety per food (cap 10)
        if (!has(sp, "class_satiety_stack")) return;
        // With the cap, repeated meals stay at 10, which is worth at most +5 damage in onDamage.
        int c = Math.min(10, SATIETY.getOrDefault(sp.m_20148_(), 0) + 1);
        SATIETY.put(sp.m_20148_(), c);
    }

    /**
     * This also listens to LivingDeathEvent, so when a player kills another player both onKill and
     * this handler run for the same death.
     */
    @SubscribeEvent
    public static void onPlayerDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        // RELIC_GUARD_CD, DRAGON_SLAIN and TRIM_BLAST_CD are not cleared, so cooldowns and the
        // dragon ward survive death.
        clearState(sp.m_20148_());
    }

    public static boolean dragonWarded(ServerPlayer sp) {
        Long until = DRAGON_SLAIN.get(sp.m_20148_());
        // Inclusive comparison: the ward still holds when the game time equals the stored
        // deadline.
        return until != null && sp.m_9236_().m_46467_() <= until;
    }

    private static void clearState(UUID id) {
        BLADE_COMBO.remove(id);
        BLADE_READY.remove(id);
        HUNT_STACK.remove(id);
        HUNT_READY.remove(id);
        GUN_STREAK.remove(id);
        GUN_TARGET.remove(id);
        SOUL_STACK.remove(id);
        SATIETY.remove(id);
    }

    /** Periodic class-state hygiene: drop stacks the player no longer qualifies for. */
    @SubscribeEvent
    public static void onTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer sp)) return;
        // Runs only when sp.f_19797_ is a multiple of 100.
        if ((sp.f_19797_ % 100) != 0) return;
        UUID id = sp.m_20148_();
        // Ready windows and cooldowns are not touched here; they expire only by game time.
        if (BLADE_COMBO.getOrDefault(id, 0) > 0 && !has(sp, "class_blade_finisher")) BLADE_COMBO.remove(id);
        if (HUNT_STACK.getOrDefault(id, 0) > 0 && !has(sp, "class_hunt_mark")) HUNT_STACK.remove(id);
        if (SATIETY.getOrDefault(id, 0) > 0 && !has(sp, "class_satiety_stack")) SATIETY.remove(id);
        if (SOUL_STACK.getOrDefault(id, 0) > 0 && !has(sp, "class_soul_nova")) SOUL_STACK.remove(id);
    }
}
