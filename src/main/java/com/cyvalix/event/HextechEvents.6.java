package com.cyvalix.event;
import com.cyvalix.capability.ModCapabilities;
import com.cyvalix.capability.PlayerData;
import com.cyvalix.config.HexConfig;
import com.cyvalix.hextech.HextechDefinition;
import com.cyvalix.hextech.HextechRegistry;
import com.cyvalix.network.Packets;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Timers in these maps are epoch milliseconds from System.currentTimeMillis, so windows run on
 * wall-clock time, not game ticks.
 */
public class HextechEvents {

    private static final Map<UUID, Long> LAST_KILL_STREAK = new ConcurrentHashMap<>();
    private static final Map<UUID, Long> RAMPAGE_UNTIL = new ConcurrentHashMap<>();
    // 分层计数: +1%/层 伤害
    private static final Map<UUID, Integer> STAND_LAYERS = new ConcurrentHashMap<>();
    /**
     * One flag shared by every player, unlike the per-player MULTI_BUSY set. While it is true, no
     * player's hit gets any multiplier or on-hit effect from this handler.
     */
    private static volatile boolean EXTRA_BUSY = false;
    // 标记: 目标 -> 施加者
    private static final Map<UUID, UUID> MARKS = new ConcurrentHashMap<>();
    private static final Map<UUID, Integer> COMBO_COUNT = new ConcurrentHashMap<>();
    private static final Map<UUID, Long> VENGE_UNTIL = new ConcurrentHashMap<>();
    // tacz_steady: 连续命中窗口截止时间
    private static final Map<UUID, Long> STEADY_UNTIL = new ConcurrentHashMap<>();
    // 收割: 处决命中后的 1.5s 窗口(按目标)
    private static final Map<UUID, Long> EXEC_HIT_UNTIL = new ConcurrentHashMap<>();
    // tacz_bipod: 上次移动时间(站定判定)
    private static final Map<UUID, Long> LAST_MOVE = new ConcurrentHashMap<>();
    // tacz_reload_haste: 换弹后加成窗口截止时间
    private static final Map<UUID, Long> RELOAD_UNTIL = new ConcurrentHashMap<>();
    // tacz_swap_strike: 切枪后加成窗口截止时间
    private static final Map<UUID, Long> SWAP_UNTIL = new ConcurrentHashMap<>();
    // tacz_barrage: 连击数 / 上次命中时间
    private static final Map<UUID, Integer> BAR_HITS = new ConcurrentHashMap<>();
    private static final Map<UUID, Long> BAR_LAST_HIT = new ConcurrentHashMap<>();
    // tacz_tracking: player -> (target -> {hits, lastMs})
    private static final Map<UUID, Map<UUID, long[]>> TACZ_TRACK = new ConcurrentHashMap<>();
    // 暴击链: 上次暴击后的增幅窗口
    private static final Map<UUID, Long> CRIT_CHAIN_UNTIL = new ConcurrentHashMap<>();
    /**
     * Per-player re-entry guard. It is held around the follow-up hurt calls for double shot and
     * multi shot, so a nested run of this handler for the same player returns at the early check
     * instead of rolling again.
     */
    private static final Set<UUID> MULTI_BUSY = ConcurrentHashMap.newKeySet();
    private static final Map<UUID, Long> CHAIN_UNTIL = new ConcurrentHashMap<>();
    private static final Map<UUID, Long> ASCEND_LAST = new ConcurrentHashMap<>();
    private static final Map<UUID, Integer> ASCEND_TICKS = new ConcurrentHashMap<>();

    /**
     * Every damage bonus multiplies into dmgMul and is written back once. Most extra damage and
     * the lifesteal heal below use the raw amount, so a bonus never feeds the flat extras.
     */
    @SubscribeEvent
    public static void onDamageDealt(LivingDamageEvent event) {
        // 攻击侧: 仅当攻击者是服务端玩家时处理
        if (!(event.getSource().m_7639_() instanceof Player p)) return;
        if (!(p instanceof ServerPlayer sp)) return;
        if (EXTRA_BUSY) return; // 额外伤害结算中: 防递归
        // 追加射击结算中: 防递归
        if (MULTI_BUSY.contains(sp.m_20148_())) return;
        PlayerData data = ModCapabilities.get(sp);
        if (data == null) return;
        LivingEntity target = event.getEntity();
        float amount = event.getAmount();
        if (amount <= 0) return;
        boolean thornsHit = event.getSource().m_19385_().contains("thorns");
        // Thorns damage only goes on to procs and bonuses when all_damage_proc is positive.
        if (thornsHit && effect(data, "all_damage_proc") <= 0) return;
        ASCEND_LAST.put(sp.m_20148_(), System.currentTimeMillis());
        // 生命偷取合并: 基础 + 复仇生存(<50%) + 潮汐(满血)
        double lifesteal = effect(data, "lifesteal");
        // The max(1, ...) keeps a zero maximum from dividing by zero.
        float hpRatio = sp.m_21223_() / Math.max(1f, sp.m_21233_());
        double vamp = effect(data, "vamp_rage");
        // The vamp term counts double below half health. Lifesteal 0.1 plus vamp 0.05 heals 20% of
        // the raw amount.
        if (vamp > 0 && hpRatio < 0.5f) lifesteal += vamp * 2.0;
        double surge = effect(data, "surge");
        if (surge > 0 && hpRatio >= 1f) lifesteal += surge * 0.5;
        if (lifesteal > 0) {
            // 生命偷取超出满血 -> 转为护盾
            healWithOverflow(sp, amount * (float) lifesteal, effect(data, "overshield"));
        }

        // 暴击
        float dmgMul = 1f;
        double crit = effect(data, "crit");
        if (inEnd(sp)) crit += effect(data, "end_crit");
        double btb = effect(data, "back_to_basics");
        if (btb > 0) {
            dmgMul *= (float) (1 + btb);
            // Trading crit for base damage: btb 0.5 gives ×1.5 and lowers crit by 0.2, floored at
            // 0.
            crit = Math.max(0, crit - btb * 0.4); // 返璞归真: 降低暴击率 -> 提高基础伤害
        }
        if (crit > 0 && sp.m_217043_().m_188501_() < (float) crit) {
            // With crit_damage 0.2 a crit multiplies by 1.5 × 1.2 = 1.8. The combo crit below can
            // stack on top of it.
            dmgMul *= 1.5f * (float) (1 + effect(data, "crit_damage"));
        }
        // combo_crit(连击): 每 4 次攻击必定暴击
        double comboCrit = effect(data, "combo_crit");
        if (comboCrit > 0) {
            // Every hit that gets this far counts, thorns procs included. The fourth hit resets
            // the count to 0, and losing the effect drops the count so it starts fresh later.
            int cc = COMBO_COUNT.merge(sp.m_20148_(), 1, Integer::sum);
            if (cc >= 4) {
                COMBO_COUNT.put(sp.m_20148_(), 0);
                dmgMul *= 1.5f * (float) (1 + effect(data, "crit_damage"));
            }
        } else {
            COMBO_COUNT.remove(sp.m_20148_());
        }

        // 近战/TACZ/远程判定: 按直接伤害来源区分
        Entity direct = event.getSource().m_7640_();
        boolean melee = direct == sp;
        // The direct entity's class name is matched on "tacz". A null direct entity makes the hit
        // neither melee, tacz nor ranged, so all three branch bonuses are skipped.
        boolean tacz = !melee && direct != null && direct.getClass().getName().contains("tacz");
        boolean ranged = !melee && !tacz && direct != null;
        if (melee) dmgMul *= (float) (1 + effect(data, "melee_power"));
        if (ranged) dmgMul *= (float) (1 + effect(data, "ranged_power"));
        // 双重投射: 概率伤害翻倍
        double twinShot = effect(data, "twin_shot");
        if (twinShot > 0 && sp.m_217043_().m_188501_() < (float) twinShot) {
            dmgMul *= 2.0f;
        }
        // 维度增伤
        if (inEnd(sp)) dmgMul *= (float) (1 + effect(data, "end_damage"));
        else if (inNether(sp)) dmgMul *= (float) (1 + effect(data, "nether_damage"));
        // TACZ 枪械加成
        if (tacz) {
            dmgMul *= (float) (1 + effect(data, "tacz_power"));
            double tc = effect(data, "tacz_crit"), critChain = effect(data, "tacz_crit_chain");
            double chainBonus = 0;
            // Each tacz crit sets a 3000 ms window in which critChain adds to the crit chance.
            if (critChain > 0 && System.currentTimeMillis() < CRIT_CHAIN_UNTIL.getOrDefault(sp.m_20148_(), 0L)) {
                chainBonus = critChain; // 暴击链: 窗口内暴击率额外 +
            }
            boolean isCrit = (tc + chainBonus) > 0 && sp.m_217043_().m_188501_() < (float) (tc + chainBonus);
            double lastCrit = effect(data, "tacz_last_crit");
            if (lastCrit > 0 && currentTaczAmmo(sp) == 1) isCrit = true; // 余弹暴击: 最后一发必暴击
            if (isCrit) {
                dmgMul *= 1.5f;
                if (critChain > 0) CRIT_CHAIN_UNTIL.put(sp.m_20148_(), System.currentTimeMillis() + 3000L);
            }
            // 双弹(tacz_double_shot): 暴击时再补一发同伤害
            double doubleShot = effect(data, "tacz_double_shot");
            if (isCrit && doubleShot > 0 && target != null && target.m_6084_()
                    && !MULTI_BUSY.contains(sp.m_20148_())) {
                MULTI_BUSY.add(sp.m_20148_());
                // Swallowing the exception lets the next line clear the guard. The follow-up hit
                // uses dmgMul as built so far, so the distance and later bonuses are not in it;
                // multi shot below uses the final amount instead.
                try { if (target.m_6084_()) target.m_6469_(event.getSource(), amount * dmgMul); } catch (Exception ignored) {}
                MULTI_BUSY.remove(sp.m_20148_());
            }
            // 近距离加成 / 远距离加成
            if (target != null) {
                // Three distance bands: under 5 gets the close bonus, over 15 the far bonus, and 5
                // to 15 neither.
                double dist = sp.m_20270_(target);
                if (dist < 5) dmgMul *= (float) (1 + effect(data, "tacz_close_power"));
                else if (dist > 15) dmgMul *= (float) (1 + effect(data, "tacz_far_power"));
            }
            // 末发加成: 剩 1 发时增伤
            double lastShot = effect(data, "tacz_last_shot");
            if (lastShot > 0 && currentTaczAmmo(sp) == 1) dmgMul *= (float) (1 + lastShot);
            // 锁定: 4s 窗口内连续命中时伤害加成
            double steady = effect(data, "tacz_steady");
            if (steady > 0) {
                long now = System.currentTimeMillis();
                // The first hit only opens the 4 s window; the bonus starts on the next hit inside
                // it, and every hit pushes the end out again.
                Long su = STEADY_UNTIL.get(sp.m_20148_());
                if (su != null && now < su) dmgMul *= (float) (1 + steady);
                STEADY_UNTIL.put(sp.m_20148_(), now + 4000L);
            } else {
                // 无此效果时清除记录
                STEADY_UNTIL.remove(sp.m_20148_());
            }
            // 蹲射 / 空战
            double crouch = effect(data, "tacz_crouch");
            if (crouch > 0 && sp.m_6047_()) dmgMul *= (float) (1 + crouch);
            double airborne = effect(data, "tacz_airborne");
            if (airborne > 0 && !sp.m_20096_()) dmgMul *= (float) (1 + airborne);
            // 支架(bipod): 站定开火(>=1s 未移动)伤害加成
            double bipod = effect(data, "tacz_bipod");
            // With no LAST_MOVE entry the default 0 makes the gap huge, so a player never recorded
            // as moving counts as standing still. Bipod (>= 1000 ms) and strafe (< 1000 ms) can
            // never both apply.
            if (bipod > 0 && (System.currentTimeMillis() - LAST_MOVE.getOrDefault(sp.m_20148_(), 0L)) >= 1000L) {
                dmgMul *= (float) (1 + bipod);
            }
            // 背水(low_ammo): 弹量不高于 30% 增伤
            double lowAmmo = effect(data, "tacz_low_ammo");
            if (lowAmmo > 0) {
                ItemStack gun = sp.m_21205_();
                if (!gun.m_41619_() && gun.m_41782_()) {
                    int[] ammo = findAmmoInt(gun.m_41783_(), 0);
                    // An entry showing zero rounds gets neither the low-ammo nor the full-ammo
                    // bonus.
                    if (ammo != null && ammo[1] > 0) {
                        int cur = sanitizeAmmo(ammo[1]), max = taczMaxAmmo(sp, gun.m_41783_());
                        // This is the integer form of cur/max <= 30%, with no float division. With
                        // max 30, rounds 1 to 9 qualify.
                        if (max > 0 && cur * 10 <= max * 3) dmgMul *= (float) (1 + lowAmmo);
                    }
                }
            }
            // 渴弹(siphon): 命中概率 +1 子弹
            double siphon = effect(data, "tacz_siphon");
            if (siphon > 0 && sp.m_217043_().m_188501_() < (float) siphon) {
                addOneTaczAmmo(sp);
            }
            // 快填: 换弹后短时间射击伤害加成
            double reloadHaste = effect(data, "tacz_reload_haste");
            if (reloadHaste > 0 && System.currentTimeMillis() < RELOAD_UNTIL.getOrDefault(sp.m_20148_(), 0L)) {
                dmgMul *= (float) (1 + reloadHaste);
            }
            // 抢出: 切枪后短时间开火伤害加成
            double swapStrike = effect(data, "tacz_swap_strike");
            if (swapStrike > 0 && System.currentTimeMillis() < SWAP_UNTIL.getOrDefault(sp.m_20148_(), 0L)) {
                dmgMul *= (float) (1 + swapStrike);
            }
            // 满弹膛: 弹量满时增伤
            double fullAmmo = effect(data, "tacz_full_ammo");
            if (fullAmmo > 0) {
                ItemStack gun = sp.m_21205_();
                if (!gun.m_41619_() && gun.m_41782_()) {
                    int[] ammo = findAmmoInt(gun.m_41783_(), 0);
                    if (ammo != null && ammo[1] > 0) {
                        int cur = sanitizeAmmo(ammo[1]), max = taczMaxAmmo(sp, gun.m_41783_());
                        if (max > 0 && cur >= max) dmgMul *= (float) (1 + fullAmmo);
                    }
                }
            }
            // 游侠(strafe): 移动中开火伤害
            double strafe = effect(data, "tacz_strafe");
            if (strafe > 0 && (System.currentTimeMillis() - LAST_MOVE.getOrDefault(sp.m_20148_(), 0L)) < 1000L) {
                dmgMul *= (float) (1 + strafe);
            }
            // 双持(dual_wield): 副手也是 tacz 物品时增伤
            double dual = effect(data, "tacz_dual_wield");
            if (dual > 0) {
                ItemStack off = sp.m_21206_();
                if (!off.m_41619_()) {
                    ResourceLocation offRl = ForgeRegistries.ITEMS.getKey(off.m_41720_());
                    if (offRl != null && "tacz".equals(offRl.m_135827_())) {
                        dmgMul *= (float) (1 + dual);
                    }
                }
            }
            // 致盲(blindness): 命中概率给目标失明
            double blind = effect(data, "tacz_blind");
            if (blind > 0 && target != null) {
                if (sp.m_217043_().m_188501_() < (float) blind) {
                    target.m_7292_(new MobEffectInstance(MobEffects.f_19610_, 60, 0));
                }
            }
            // 齐射(barrage): 1.5s 窗口内命中 -> 每 hit 叠 N% 伤害(上限 15 hit)
            double barrage = effect(data, "tacz_barrage");
            if (barrage > 0) {
                long nowB = System.currentTimeMillis();
                Integer hits = BAR_HITS.get(sp.m_20148_());
                long lastHit = BAR_LAST_HIT.getOrDefault(sp.m_20148_(), 0L);
                // The window runs from the previous hit, not the first, so steady fire keeps the
                // count. With barrage 0.02 and 15 hits the factor is 1 + 0.3 = 1.3.
                if (nowB - lastHit < 1500L) {
                    hits = hits == null ? 1 : Math.min(hits + 1, 15);
                } else {
                    hits = 1;
                }
                BAR_HITS.put(sp.m_20148_(), hits);
                BAR_LAST_HIT.put(sp.m_20148_(), nowB);
                dmgMul *= (float) (1 + barrage * hits);
            }
            // 追击(tracking): 同一目标 5s 内连击命中叠 N% (上限 5 层)
            double tracking = effect(data, "tacz_tracking");
            if (tracking > 0 && target != null) {
                long nowT = System.currentTimeMillis();
                // Kept per player and then per target; a gap of 5 s or more drops back to one
                // stack. Tracking 0.05 at 5 stacks gives 1.25.
                Map<UUID, long[]> tr = TACZ_TRACK.computeIfAbsent(sp.m_20148_(), k -> new ConcurrentHashMap<>());
                long[] st = tr.get(target.m_20148_());
                int tkHits = 1;
                if (st != null && nowT - st[1] < 5000L) {
                    tkHits = Math.min((int) st[0] + 1, 5);
                }
                tr.put(target.m_20148_(), new long[]{tkHits, nowT});
                dmgMul *= (float) (1 + tracking * tkHits);
            }
            // 穿甲(pierce): 目标护甲越高加成越高
            double pierce = effect(data, "tacz_pierce");
            if (pierce > 0 && target != null) {
                AttributeInstance ai = target.m_21051_(Attributes.f_22284_);
                double armor = ai == null ? 0 : Math.max(0, ai.m_22135_());
                // Armor maps onto 0..1 and caps at 50. Armor 20 gives 0.4; with pierce 0.5 the
                // factor is 1.2.
                double pcParE = Math.min(armor / 50.0, 1.0); // 护甲高 -> 更多加成
                dmgMul *= (float) (1 + pcParE * pierce);
            }
        }
        // 每层 +1% 伤害
        int standLayers = STAND_LAYERS.getOrDefault(sp.m_20148_(), 0);
        if (standLayers > 0) dmgMul *= (float) (1 + standLayers * 0.01);
        // 疾行(mobi_power): 按当前移速增伤
        double mobi = effect(data, "mobi_power");
        if (mobi > 0) {
            AttributeInstance spd = sp.m_21051_(Attributes.f_22279_);
            if (spd != null) {
                double speed = spd.m_22135_();
                // Scaled by ten times the attribute value: a value of 0.1 with mobi 0.2 gives
                // ×1.2.
                dmgMul *= (float) (1 + mobi * speed * 10.0);
            }
        }
        if (target != null) {
            double tRatio = target.m_21223_() / Math.max(1f, target.m_21233_());
            float execThr = HexConfig.EXECUTE_THRESHOLD.get().floatValue();
            // The combo raises the threshold by 3 points: a configured 0.20 becomes 0.23, and the
            // check is strict "less than".
            if (hasCombo(data, "hex_executioner", "hex_executioner_eternal", "hex_fatal_wound")) execThr += 0.03f;
            if (tRatio < execThr) {
                // 处决叠伤: 低血目标额外伤害
                dmgMul *= 1f + Math.min(executeCapFor(data), (float) effect(data, "execute"));
                // 收割: 处决命中后 1.5s 窗口
                if (effect(data, "collector") > 0) {
                    // Keyed by the target's UUID, not the player's, so the window belongs to the
                    // mob that was hit.
                    EXEC_HIT_UNTIL.put(target.m_20148_(), System.currentTimeMillis() + 1500L);
                }
            }
            if (target.m_21233_() >= 40) {
                dmgMul *= (float) (1 + effect(data, "boss_power")); // 屠杀: 打 Boss(最大生命>=40)增伤
            }
            if (target.m_6336_() == MobType.f_21641_) {
                dmgMul *= (float) (1 + effect(data, "enchant_smite") + effect(data, "goety_soul")); // Smite/亡魂: 不死族增伤
            }
            if (target.m_6336_() == MobType.f_21642_) {
                dmgMul *= (float) (1 + effect(data, "enchant_arthropod")); // Bane: 节肢动物增伤
            }
        }
        if (hpRatio < 0.35f) dmgMul *= (float) (1 + effect(data, "low_hp_power"));
        if (hpRatio >= 1f) {
            double fc = effect(data, "full_hp_crit");
            if (fc > 0 && sp.m_217043_().m_188501_() < (float) fc) dmgMul *= 1.5f;
            // Surge counts twice at full health: once as lifesteal at half strength and once here
            // as a damage multiplier.
            if (surge > 0) dmgMul *= (float) (1 + surge);
        }
        if (sp.m_9236_().m_46462_()) dmgMul *= (float) (1 + effect(data, "night_power"));
        // 近 3s 有击杀 -> 临时 +% 伤害 (kill_streak)
        if (System.currentTimeMillis() - LAST_KILL_STREAK.getOrDefault(sp.m_20148_(), 0L) < 3000L) {
            dmgMul *= (float) (1 + effect(data, "kill_streak"));
        }
        // 狂怒(rampage): 窗口内 +% 伤害
        if (System.currentTimeMillis() < RAMPAGE_UNTIL.getOrDefault(sp.m_20148_(), 0L)) {
            dmgMul *= (float) (1 + effect(data, "rampage"));
        }

        // 升华(ascend): 累计 160 tick 后增伤
        double ascendDmg = effect(data, "ascend");
        if (ascendDmg > 0 && ASCEND_TICKS.getOrDefault(sp.m_20148_(), 0) >= 160) {
            dmgMul *= (float) (1 + ascendDmg);
        }
        // 世界环境叠加 buff/debuff(玩家造成伤害加成)
        if (sp.m_9236_() instanceof ServerLevel whLevel) {
            double whDmg = WorldHexEvents.playerDamageMult(whLevel);
            if (whDmg != 0) dmgMul *= (float) (1 + whDmg);
            if (target != null && WorldHexEvents.isNeutral(target)) {
                double whVsNeutral = WorldHexEvents.playerDmgVsNeutral(whLevel);
                if (whVsNeutral != 0) dmgMul *= (float) (1 + whVsNeutral);
            }
        }
        // 复仇(vengeance): 窗口内下一次攻击增伤, 触发后消耗
        double vg = effect(data, "vengeance");
        if (vg > 0) {
            Long until = VENGE_UNTIL.get(sp.m_20148_());
            if (until != null && System.currentTimeMillis() < until) {
                dmgMul *= (float) (1 + vg);
                VENGE_UNTIL.remove(sp.m_20148_());
            }
        }
        // The amount is only written back when some bonus changed the multiplier; a product of
        // exactly 1 leaves the event untouched.
        if (dmgMul != 1f) event.setAmount(amount * dmgMul);
        // 多重射击: 命中概率再造成一次同等伤害
        double multi = effect(data, "tacz_multi_shot");
        if (multi > 0 && target != null && target.m_6084_() && !MULTI_BUSY.contains(sp.m_20148_())) {
            if (sp.m_217043_().m_188501_() < (float) multi) {
                MULTI_BUSY.add(sp.m_20148_());
                // This reads event.getAmount(), which is the fully multiplied value set just
                // above. A chain of 2.0 and 1.5 on an 8 damage hit repeats 24, not 8.
                try { if (target.m_6084_()) target.m_6469_(event.getSource(), event.getAmount()); } catch (Exception ignored) {}
                MULTI_BUSY.remove(sp.m_20148_());
            }
        }

        // A multi-shot follow-up may already have ended the target, and then every on-hit effect
        // below is skipped.
        if (target == null || !target.m_6084_()) return;
        double onHitMult = drakeMult(data);
        boolean attrStacked = false;

        // on-hit 效果
        double fireBlade = effect(data, "fire_blade");
        if (fireBlade > 0) {
            target.m_20254_(2);
            if (target.m_6060_()) {
                extraDamage(sp, target, amount * 0.04f * (float) fireBlade);
            }
        }
        double crescendoMult = effect(data, "crescendo");
        double poisonBlade = effect(data, "poison_blade");
        // The amplifier is the whole part minus one, floored at 0, so values below 2 give
        // amplifier 0.
        if (poisonBlade > 0) applyTo(target, MobEffects.f_19614_, 60, Math.max(0, (int) poisonBlade - 1));
        double pierceBlade = effect(data, "pierce_blade");
        if (pierceBlade > 0) extraDamage(sp, target, amount * 0.03f * (float) pierceBlade);
        double lightningBlade = effect(data, "lightning_blade");
        // The chance is 15% per unit and capped at 1, so values of 6.67 and up always proc.
        if (lightningBlade > 0 && sp.m_217043_().m_188501_() < Math.min(1f, 0.15f * (float) lightningBlade))
            chainLightning(sp, target, amount * 0.3f, 2.5);
        // 链式闪电(chain_lightning): 概率触发, 1s 冷却
        double chain = effect(data, "chain_lightning");
        // The chance is rolled before the cooldown is checked, and a failed roll does not start
        // the 1 s cooldown.
        if (chain > 0 && sp.m_217043_().m_188501_() < (float) chain
                && System.currentTimeMillis() >= CHAIN_UNTIL.getOrDefault(sp.m_20148_(), 0L)) {
            CHAIN_UNTIL.put(sp.m_20148_(), System.currentTimeMillis() + 1000L);
            chainLightning(sp, target, amount * 0.5f, 3.0);
        }
        double danceBlade = effect(data, "dance_blade");
        if (danceBlade > 0) {
            AttributeInstance asi = sp.m_21051_(Attributes.f_22283_);
            double aspd = asi == null ? 0 : asi.m_22135_();
            // Only attack speed above 1.0 counts. A speed of 2.0 with dance 1 adds 8% of the raw
            // amount.
            if (aspd > 1.0) extraDamage(sp, target, amount * 0.08f * (float) danceBlade * (float) (aspd - 1.0));
        }
        double bloodlustBlade = effect(data, "bloodlust_blade");
        if (bloodlustBlade > 0 && sp.m_21223_() < sp.m_21233_() * 0.5f) {
            sp.m_5634_(amount * 0.02f * (float) bloodlustBlade);
            extraDamage(sp, target, amount * 0.06f * (float) bloodlustBlade);
        }
        double reaperBlade = effect(data, "reaper_blade");
        if (reaperBlade > 0) {
            float tr = target.m_21223_() / Math.max(1f, target.m_21233_());
            if (tr < 0.35f) extraDamage(sp, target, amount * 0.3f * (float) reaperBlade);
        }
        // execute_pct: 按目标最大生命/当前生命比例造成额外伤害
        double execPct = effect(data, "execute_pct");
        if (execPct > 0) {
            float pctDmg = (float) (target.m_21233_() * execPct * HexConfig.EXECUTE_PCT_MAX_WEIGHT.get()
                    + target.m_21223_() * execPct * HexConfig.EXECUTE_PCT_CUR_WEIGHT.get());
            if (pctDmg > 0) extraDamage(sp, target, pctDmg);
        }
        // 叠层加伤: 读出 data.getStack(key).value, 换算为 extraDamage
        boolean hexStacked = false;
        // 世界状态对永久层叠层概率的加成
        double whPermGain = (sp.m_9236_() instanceof ServerLevel whLvl3)
                ? WorldHexEvents.permStackGainBonus(whLvl3) : 0.0;

        // 叠层类 hex 数量越多, 命中叠层越快
        double comboGain = 1.0;
        int stackHexCount = countStackHexes(data);
        // Owning 2 or 3 stacking hexes speeds gains by 20%; owning 4 or more speeds them by 40%.
        if (stackHexCount >= 4)      comboGain = 1.4;
        else if (stackHexCount >= 2) comboGain = 1.2;

        // 战斗/永久叠层（按 def.stack.key 独立计层）
        ServerLevel hitLevel = (ServerLevel) sp.m_9236_();
        double stackGainMul = 1.0 + effect(data, "stack_gain") + effect(data, "stack_growth");
        double capMul = stackCapMultiplier(data, hitLevel);
        for (PlayerData.HexEntry e : data.getHexes()) {
            HextechDefinition sdef = HextechRegistry.get(e.id);
            if (sdef == null || sdef.stack == null || sdef.event == null) continue;
            // onKill=true 的叠层只随击杀累加, 不在命中时加
            boolean killStack = sdef.stack.onKill;
            if (!killStack) {
                if (data.getStack(sdef.stack.key) == null)
                    data.putStack(new PlayerData.StackEntry(sdef.stack.key, sdef.stack.cap,
                            sdef.stack.combat, sdef.stack.decayDelay, sdef.stack.decayRate));
                data.addStack(sdef.stack.key, stackGainMul * comboGain, capMul);
            }
            // 从 sdef.event 解析 "key:每层伤害" 条目, 乘以 hex 等级
            double perStack = 0;
            // Each token is read as "key:value" and must match this hex's stack key. A missing
            // colon or an empty key is skipped, and an unparsable number adds nothing. The value
            // is scaled by hex level, so "k:0.01" at level 2 gives 0.02 per stack.
            for (String token : eventTokens(sdef.event)) {
                int ci = token.indexOf(':');
                if (ci <= 0) continue;
                if (!token.substring(0, ci).equals(sdef.stack.key)) continue;
                try { perStack += Double.parseDouble(token.substring(ci + 1)) * e.level; } catch (Exception ignored) {}
            }
            PlayerData.StackEntry s = data.getStack(sdef.stack.key);
            // 永久叠层上限: 配置值 <= 0 时按玩家数据计算
            int pCapP = HexConfig.PERMANENT_STACK_CAP.get();
            // A configured cap of 0 or less falls back to a per-player computed cap.
            if (pCapP <= 0) pCapP = permanentStackCapFor(data, hitLevel);
            double liveP = s == null ? 0 : Math.min(s.value, pCapP);
            if (perStack > 0 && liveP > 0) {
                // 满层加成: 层数达到有效上限时伤害 × 1.5
                double realCap = s.cap <= 0 ? pCapP : Math.min(s.cap * capMul, pCapP);
                boolean atCap = liveP >= realCap - 0.001;
                double perStackEff = atCap ? perStack * 1.5 : perStack;
                extraDamage(sp, target, amount * (float) perStackEff * (float) liveP);
                Packets.S2CTipMessage.sendTo(sp, Component.m_237110_("message.cyvalix.stack_named",
                        Component.m_237115_("cyvalix.hextech." + e.id + ".name"),
                        (int) liveP), 0);
            }
            // Set for every hex with a stack and an event, kill stacks included, so any such hex
            // syncs on every hit.
            hexStacked = true; // 战斗叠层也要 sync，前端才能刷新显示
        }

        // 狂澜(crescendo): 攻速>1.0 时按充能额外伤害(最多 2 倍)
        if (crescendoMult > 0 && danceBlade > 0) {
            AttributeInstance asi2 = sp.m_21051_(Attributes.f_22283_);
            double aspd2 = asi2 == null ? 0 : asi2.m_22135_();
            PlayerData.StackEntry cs = data.getStack("crescendo");
            // Charge is read as a percentage capped at 2×: a value of 150 gives 1.5. It also needs
            // dance_blade, since this sits under that check.
            if (aspd2 > 1.0 && cs != null && cs.value > 0) {
                extraDamage(sp, target, amount * 0.08f * (float) crescendoMult
                        * (float) (aspd2 - 1.0) * (float) Math.min(2.0, cs.value / 100.0));
            }
        }
        // 出血(bleed_damage): 命中对目标施加出血, 5s(100tick)
        double bleedHit = effect(data, "bleed_damage");
        if (bleedHit > 0) {
            applyBleed(target, amount * (float) bleedHit * 0.1f, 100);
            Packets.S2CTipMessage.sendTo(sp, Component.m_237115_("message.cyvalix.bleed_apply"), 0);
        }
        // 减速(slow_on_hit): 施加缓慢(等级按效果值算)
        double slowHit = effect(data, "slow_on_hit");
        if (slowHit > 0) {
            // Each 0.25 of the value is one amplifier step, clamped to 0..3: 0.5 gives amplifier
            // 2, shown as level 3.
            int amp = Math.min(3, Math.max(0, (int) Math.floor(slowHit * 4)));
            applyTo(target, MobEffects.f_19597_, 80, amp);
            Packets.S2CTipMessage.sendTo(sp, Component.m_237110_("message.cyvalix.slow_hit", amp + 1), 0);
        }
        // 标记: 目标生命 <=20% 时处决
        double exec = effect(data, "mark_execute");
        if (exec > 0) {
            applyMark(sp, target);
            // At 20% health or less, the mark deals 35% of the target's maximum health once and is
            // cleared.
            if (target.m_21223_() <= target.m_21233_() * 0.2f) {
                target.m_6469_(sp.m_269291_().m_269425_(), target.m_21233_() * 0.35f);
                MARKS.remove(target.m_20148_());
                Packets.S2CTipMessage.sendTo(sp, Component.m_237115_("message.cyvalix.mark_execute"), 0);
            } else {
                Packets.S2CTipMessage.sendTo(sp, Component.m_237115_("message.cyvalix.mark_target"), 0);
            }
        }
        double markT = effect(data, "mark_target");
        if (markT > 0 && sp.m_217043_().m_188501_() < (float) Math.min(1.0, markT)) {
            applyMark(sp, target);
            Packets.S2CTipMessage.sendTo(sp, Component.m_237115_("message.cyvalix.mark_target"), 0);
        }
        // 每次命中后刷新战斗类叠层
        data.refreshCombatStacks();

        // sync after stack state finalized; only when something changed
        if (hexStacked) sync(sp);
        // 附魔类效果: 锋利/火焰/击退
        double eSharp = effect(data, "enchant_sharp");
        if (eSharp > 0) extraDamage(sp, target, amount * (float) eSharp);
        double eFlame = effect(data, "enchant_flame");
        if (eFlame > 0) target.m_20254_((int) eFlame);
        double eKb = effect(data, "enchant_knockback");
        // Pushes along the x/z offset from target to player.
        if (eKb > 0) target.m_147240_((float) eKb, sp.m_20185_() - target.m_20185_(), sp.m_20189_() - target.m_20189_());
        // 冻结(frost): 短缓慢 + 冻伤害
        double frostBite = effect(data, "frost_bite");
        if (frostBite > 0) {
            applyTo(target, MobEffects.f_19597_, 40, 0);
            extraDamage(sp, target, amount * (float) frostBite * 0.5f);
        }
        // 余波(echo): 概率对目标追加一次伤害
        double echo = effect(data, "echo");
        if (echo > 0 && sp.m_217043_().m_188501_() < (float) echo) {
            extraDamage(sp, target, amount * 0.6f);
        }
        // 溅射: 近战命中时对附近敌人造成溅射伤害
        double splash = effect(data, "splash");
        if (splash > 0 && melee) {
            splashAround(sp, target, amount * (float) splash * 0.5f, 2.0);
        }
        // 金拳: 概率 +1 金币
        double goldPunch = effect(data, "gold_punch");
        if (goldPunch > 0 && sp.m_217043_().m_188501_() < (float) goldPunch) {
            data.addCoins(1);
            Packets.S2CTipMessage.sendTo(sp, Component.m_237115_("message.cyvalix.gold_punch"), 0);
        }

        // 叠层: 命中时按概率(受 stack_chance 与世界加成增幅, 上限100%)触发 stack_attr_onhit
        float stackChanceAmp = (float) effect(data, "stack_chance");
        boolean stackDirty = false;
        for (PlayerData.HexEntry e : data.getHexes()) {
            HextechDefinition def = HextechRegistry.get(e.id);
            if (def == null || !def.selfStack) continue;
            if (!hasStackAttr3(def, "stack_attr_onhit")) continue;
            // World bonus scales the chance and the result is capped at 1: 0.4 with a 0.5 world
            // gain gives 0.6.
            float hitChance = Math.min(1f, stackOnHitChance(def, stackChanceAmp) * (float) (1 + whPermGain));
            if (sp.m_217043_().m_188501_() < hitChance) {
                int gained = gainWithMult(onHitMult, sp.m_217043_());
                long shown; // 提示中显示的层数
                if (def.stack != null && def.stack.key != null) {
                    if (data.getStack(def.stack.key) == null)
                        data.putStack(new PlayerData.StackEntry(def.stack.key, def.stack.cap,
                                def.stack.combat, def.stack.decayDelay, def.stack.decayRate));
                    // Unlike the combat loop above, gains here use a cap factor of 1.0, not
                    // stackCapMultiplier.
                    data.addStack(def.stack.key, gained, 1.0);
                    PlayerData.StackEntry he = data.getStack(def.stack.key);
                    shown = he == null ? 0 : (long) he.value;
                } else {
                    // 无 def.stack: 用 e.stacks
                    e.stacks = HextechEvents.safeStackAdd(e.stacks, gained);
                    shown = e.stacks;
                }
                stackDirty = true;
                Packets.S2CTipMessage.sendTo(sp, Component.m_237110_("message.cyvalix.stack_named", Component.m_237115_("cyvalix.hextech." + e.id + ".name"), shown), 0);
                attrStacked = true;
            }
        }
        for (PlayerData.EquipEntry eq : data.getEquipment()) {
            HextechDefinition def = HextechRegistry.getEquip(eq.id);
            if (def == null || !hasStackAttr3(def, "stack_attr_onhit")) continue;
            float hitChance = Math.min(1f, stackOnHitChance(def, stackChanceAmp) * (float) (1 + whPermGain));
            if (sp.m_217043_().m_188501_() < hitChance) {
                eq.stacks = HextechEvents.safeStackAdd(eq.stacks, gainWithMult(onHitMult, sp.m_217043_()));
                stackDirty = true;
                Packets.S2CTipMessage.sendTo(sp, Component.m_237110_("message.cyvalix.equip_stack_named", Component.m_237115_("cyvalix.equip." + eq.id + ".name"), eq.stacks), 0);
                attrStacked = true;
            }
        }
        // 叠层改变时重算属性修饰
        if (stackDirty) data.applyModifiers(sp);
        // 进食强化
        double foodHit = effect(data, "food_on_hit");
        // Food is only restored while the bar is below 20.
        if (foodHit > 0 && sp.m_36324_().m_38702_() < 20)
            sp.m_36324_().m_38707_(1, (float) (foodHit * 0.5));

        // 金拳/叠层 sync: 仅在涉及属性叠层/金币变化时同步
        if (goldPunch > 0 || attrStacked) sync(sp);
    }

}
