package com.cyvalix.event;

import com.cyvalix.capability.ModCapabilities;
import com.cyvalix.capability.PlayerData;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.ProjectileImpactEvent;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Arrow effects for arrows shot by players, hung off vanilla/Forge flight and hit hooks.
 *
 *  EntityJoinLevelEvent (arrow spawn) — arrow_speed, arrow_pierce, multi_shot,
 *      arrow_recover, arrow_infinite.
 *  LivingHurtEvent      (arrow hit)   — arrow_fire/frost/poison/lightning, distance,
 *      crit and lifesteal.
 *  ProjectileImpactEvent (arrow lands)— arrow_explode burst.
 *  LivingEntityUseItemEvent.Tick      — bow_draw shortens the draw (bows only).
 */
public class BowEvents {

    /**
     * TAG holds the spawn-origin compound in the arrow's persistent data. KEY_SIDE marks
     * fanned-out copies.
     */
    private static final String TAG = "HexBow";
    private static final String KEY_SIDE = "side";
    private static final String KEY_OX = "ox", KEY_OY = "oy", KEY_OZ = "oz";

    /** Per-player fractional bow-draw accumulator (converts fractional tick-speedups
     *  into whole ticks). */
    private static final java.util.Map<java.util.UUID, Double> DRAW_ACC = new java.util.concurrent.ConcurrentHashMap<>();

    private static final double SIDE_SPREAD_DEG = 10.0;

    /** Pending ammo refunds for arrow_infinite, handed back at the end of the player's
     *  next tick, after the shot has consumed the ammo. */
    private static final java.util.Map<java.util.UUID, java.util.List<ItemStack>> AMMO_REFUND =
            new java.util.concurrent.ConcurrentHashMap<>();

    // --- Arrow spawn ---
    @SubscribeEvent
    public void onArrowJoin(EntityJoinLevelEvent event) {
        // An arrow coming back with its chunk was handled when it was shot.
        if (event.getLevel().m_5776_() || event.loadedFromDisk()) return;
        if (!(event.getEntity() instanceof AbstractArrow arrow)) return;
        if (!(arrow.m_19749_() instanceof ServerPlayer sp)) return;
        PlayerData data = ModCapabilities.get(sp);
        if (data == null) return;

        CompoundTag mark = arrow.getPersistentData();
        // Copies get KEY_SIDE before they join the level. When they re-enter here, they add no
        // further copies and queue no refunds.
        boolean side = mark.m_128471_(KEY_SIDE);

        // Record spawn origin so arrow_distance can read flight distance at hit time.
        CompoundTag origin = mark.m_128469_(TAG);
        // Written on every new join, so a copy's origin is its own spawn point rather than the
        // original arrow's.
        origin.m_128347_(KEY_OX, arrow.m_20185_());
        origin.m_128347_(KEY_OY, arrow.m_20186_());
        origin.m_128347_(KEY_OZ, arrow.m_20189_());
        mark.m_128365_(TAG, origin);

        applyOnSpawn(arrow, sp, data, side, mark);
    }

    private static final java.util.List<String> SPAWN_KEYS = java.util.List.of(
            "arrow_speed", "arrow_pierce", "multi_shot", "arrow_recover", "arrow_infinite");

    private void applyOnSpawn(AbstractArrow arrow, ServerPlayer sp, PlayerData data, boolean side, CompoundTag mark) {
        // Every key in SPAWN_KEYS must be present in the result, or unboxing a missing value fails
        // below.
        java.util.Map<String, Double> v = HextechEvents.effectBatch(data, SPAWN_KEYS);

        double speedBoost = v.get("arrow_speed");
        if (speedBoost > 0 && !side) {
            // A boost of 0.5 multiplies the main arrow's velocity by 1.5.
            arrow.m_20256_(arrow.m_20184_().m_82490_(1.0 + speedBoost));
        }
        int pierce = (int) v.get("arrow_pierce").doubleValue();
        if (pierce > 0) {
            // An existing higher value is never lowered.
            arrow.m_36767_((byte) Math.max(arrow.m_36796_(), pierce));
        }
        int extra = (int) v.get("multi_shot").doubleValue();
        // Runs after the speed boost, so copies are fired with the boosted speed.
        if (extra > 0 && !side) {
            spawnSideArrows(arrow, sp, extra);
        }
        // Minecraft leaves a shot that used no ammo (Infinity, a crossbow's extra Multishot arrows)
        // to creative pickup; read before arrow_recover below allows pickup.
        boolean noAmmoUsed = arrow.f_36705_ == AbstractArrow.Pickup.CREATIVE_ONLY;
        if (v.get("arrow_recover") > 0) {
            arrow.f_36705_ = AbstractArrow.Pickup.ALLOWED;
        }

        // arrow_infinite — queue one ammo refund per arrow; the onPlayerTick refund pass
        // re-adds it next tick. Creative is free anyway; side arrows and shots that used no ammo
        // get nothing back.
        if (v.get("arrow_infinite") > 0 && !side && !noAmmoUsed && !sp.m_150110_().f_35937_) {
            // A bow fires while in use; a charged crossbow fires from the main hand with no item in use.
            ItemStack weapon = sp.m_21211_().m_41619_() ? sp.m_21205_() : sp.m_21211_();
            ItemStack ammo = sp.m_6298_(weapon);
            if (ammo != null && !ammo.m_41619_()) {
                // One item per shot is refunded, whatever the stack size.
                ItemStack refund = ammo.m_41777_();
                refund.m_41764_(1);
                AMMO_REFUND.computeIfAbsent(sp.m_20148_(), k -> new java.util.ArrayList<>()).add(refund);
            }
        }
    }

    /** Apply queued ammo refunds: each stack goes through StorageLink first, and
     *  whatever doesn't fit is dropped by the player. */
    @SubscribeEvent
    public void onPlayerTick(net.minecraftforge.event.TickEvent.PlayerTickEvent event) {
        if (event.phase != net.minecraftforge.event.TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer sp)) return;
        // Removing the whole list hands each queued refund back exactly once.
        java.util.List<ItemStack> pending = AMMO_REFUND.remove(sp.m_20148_());
        if (pending == null) return;
        for (ItemStack ammo : pending) {
            ItemStack ammoRemain = com.cyvalix.link.StorageLink.insert(sp, ammo);
            // Whatever StorageLink does not take is dropped rather than lost.
            if (!ammoRemain.m_41619_()) sp.m_36176_(ammoRemain, false);
        }
    }

    /** Fire {extra} copies fanned out to the sides of the primary arrow. */
    private void spawnSideArrows(AbstractArrow arrow, ServerPlayer sp, int extra) {
        ServerLevel lvl = (ServerLevel) arrow.m_9236_();
        var v = arrow.m_20184_();
        double speed = v.m_82553_();
        // A zero speed would give no direction to rotate.
        if (speed <= 0) return;
        // Fire `extra` additional arrows at ±10°, ±20°, ±30° … rotating the flight direction
        // about the vertical axis (so they fan out horizontally, centred on the real shot).
        for (int i = 1; i <= extra; i++) {
            AbstractArrow clone = (AbstractArrow) arrow.m_6095_().m_20615_(lvl);
            if (clone == null) continue;
            clone.m_5602_(sp);
            clone.m_7678_(arrow.m_20185_(), arrow.m_20186_(), arrow.m_20189_(), arrow.m_146908_(), arrow.m_146909_());
            clone.m_36762_(arrow.m_36792_());
            clone.m_36767_(arrow.m_36796_());
            clone.m_36781_(arrow.m_36789_());
            clone.m_36735_(arrow.m_150123_());
            // All persistent data is copied, including the origin, before the copy is marked as a
            // side arrow.
            clone.getPersistentData().m_128391_(arrow.getPersistentData());
            clone.getPersistentData().m_128379_(KEY_SIDE, true);

            // i=1 gives +10°, i=2 gives -10°, i=3 gives +20°, i=4 gives -20°. An odd count leaves
            // the extra arrow on the positive side.
            int dir = (i % 2 == 1) ? 1 : -1;
            int rank = (i + 1) / 2;
            double rad = Math.toRadians(dir * rank * SIDE_SPREAD_DEG);
            // Rotation about the vertical axis keeps the vector's length, so len equals speed and
            // is never zero here.
            double nx = v.f_82479_ * Math.cos(rad) + v.f_82481_ * Math.sin(rad);
            double nz = -v.f_82479_ * Math.sin(rad) + v.f_82481_ * Math.cos(rad);
            double ny = v.f_82480_;
            double len = Math.sqrt(nx * nx + ny * ny + nz * nz);
            clone.m_6686_(nx / len, ny / len, nz / len, (float) speed, 0f);
            lvl.m_7967_(clone);
        }
    }

    // --- bow_draw: shorten the draw while drawing (no-op on other items) ---
    @SubscribeEvent
    public void onUseStart(LivingEntityUseItemEvent.Start event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        // Fresh draw — reset the fractional drain so cuts start clean.
        DRAW_ACC.remove(sp.m_20148_());
    }

    @SubscribeEvent
    public void onUseItem(LivingEntityUseItemEvent.Tick event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        PlayerData data = ModCapabilities.get(sp);
        if (data == null) return;
        applyWhileDrawing(sp, data, event);
    }

    private void applyWhileDrawing(ServerPlayer sp, PlayerData data, LivingEntityUseItemEvent.Tick event) {
        // Only BowItem draws are shortened.
        if (!(event.getItem().m_41720_() instanceof BowItem)) return;

        // bow_draw — shorten the draw smoothly. Accumulate a fractional speed-up and drain
        // WHOLE ticks from the remaining duration at that real fraction (0.25 -> 1 tick per
        // 4 drawn), so a sub-1.0 value still shortens the draw.
        double draw = HextechEvents.effect(data, "bow_draw");
        if (draw > 0) {
            // A draw of 0.25 drains 1 tick every 4th tick. A draw of 1.5 drains 1, 2, 1, 2 ticks
            // in turn.
            double acc = DRAW_ACC.getOrDefault(sp.m_20148_(), 0.0) + draw;
            int extra = (int) Math.floor(acc);
            if (extra > 0) {
                // The duration never goes below 0.
                event.setDuration(Math.max(0, event.getDuration() - extra));
                acc -= extra;
            }
            DRAW_ACC.put(sp.m_20148_(), acc);
        }
    }

    // --- Arrow hit ---
    @SubscribeEvent
    public void onArrowHurt(LivingHurtEvent event) {
        if (!(event.getSource().m_7640_() instanceof AbstractArrow arrow)) return;
        if (!(arrow.m_19749_() instanceof ServerPlayer sp)) return;
        if (arrow.m_9236_().m_5776_()) return;
        PlayerData data = ModCapabilities.get(sp);
        if (data == null) return;
        applyOnHit(arrow, sp, data, event, arrow.getPersistentData());
    }

    // --- Arrow detonation: arrow_explode bursts on impact ---
    @SubscribeEvent
    public void onProjectileImpact(ProjectileImpactEvent event) {
        // Cancelled impacts make no burst.
        if (event.isCanceled() || !(event.getProjectile() instanceof AbstractArrow arrow)) return;
        if (arrow.m_9236_().m_5776_()) return;
        if (!(arrow.m_19749_() instanceof ServerPlayer sp)) return;
        PlayerData data = ModCapabilities.get(sp);
        if (data == null) return;
        double power = HextechEvents.effect(data, "arrow_explode");
        if (power <= 0) return;
        net.minecraft.world.phys.Vec3 loc = event.getRayTraceResult().m_82450_();
        ServerLevel lvl = (ServerLevel) arrow.m_9236_();
        // ExplosionInteraction.NONE -> a damaging burst that does NOT break blocks.
        lvl.m_254849_(sp, loc.f_82479_, loc.f_82480_, loc.f_82481_, (float) power, net.minecraft.world.level.Level.ExplosionInteraction.NONE);
    }

    private static final java.util.List<String> HIT_KEYS = java.util.List.of(
            "arrow_fire", "arrow_frost", "arrow_poison", "arrow_lightning",
            "arrow_distance", "arrow_crit", "arrow_lifesteal");

    private void applyOnHit(AbstractArrow arrow, ServerPlayer sp, PlayerData data,
                            LivingHurtEvent event, CompoundTag mark) {
        LivingEntity target = event.getEntity();
        ServerLevel lvl = (ServerLevel) arrow.m_9236_();
        // Every key in HIT_KEYS must be present in the result, or unboxing fails.
        java.util.Map<String, Double> v = HextechEvents.effectBatch(data, HIT_KEYS);

        // Status riders
        int fireSec = (int) v.get("arrow_fire").doubleValue();
        if (fireSec > 0) target.m_20254_(fireSec);
        int frostSec = (int) v.get("arrow_frost").doubleValue();
        if (frostSec > 0) target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, frostSec * 20, 0));
        int poisonSec = (int) v.get("arrow_poison").doubleValue();
        if (poisonSec > 0) target.m_7292_(new MobEffectInstance(MobEffects.f_19614_, poisonSec * 20, 0));

        // arrow_lightning — strike the target's position
        if (v.get("arrow_lightning") > 0) {
            LightningBolt bolt = EntityType.f_20465_.m_20615_(lvl);
            if (bolt != null) {
                bolt.m_6027_(target.m_20185_(), target.m_20186_(), target.m_20189_());
                bolt.m_20874_(false);
                lvl.m_7967_(bolt);
            }
        }

        // arrow_distance — bonus by measured flight distance
        double distMult = v.get("arrow_distance");
        if (distMult > 0) {
            CompoundTag origin = mark.m_128469_(TAG);
            // Arrows that never passed the spawn hook have no origin and get no distance bonus.
            if (origin.m_128441_(KEY_OX)) {
                double dx = target.m_20185_() - origin.m_128459_(KEY_OX);
                double dy = target.m_20186_() - origin.m_128459_(KEY_OY);
                double dz = target.m_20189_() - origin.m_128459_(KEY_OZ);
                double dist = Math.sqrt(dx * dx + dy * dy + dz * dz);
                // The straight line from the spawn point to the target is used, not the flight
                // path. A multiplier of 0.01 at 30 blocks gives ×1.3.
                event.setAmount(event.getAmount() * (float) (1.0 + distMult * dist));
            }
        }
        // arrow_crit — bonus when the arrow was a critical shot (charged bow)
        double critBonus = v.get("arrow_crit");
        // Applied after the distance bonus. 10 damage at ×1.3 with crit 0.5 gives 19.5.
        if (critBonus > 0 && arrow.m_36792_()) {
            event.setAmount(event.getAmount() * (float) (1.0 + critBonus));
        }
        // arrow_lifesteal — heal the shooter a fraction of arrow damage dealt
        double ls = v.get("arrow_lifesteal");
        if (ls > 0) {
            // Heals from the amount after both multipliers. 19.5 with lifesteal 0.1 heals 1.95.
            // Later changes by other handlers are not seen.
            sp.m_5634_(event.getAmount() * (float) ls);
        }
    }
}
