/*
 * Adjusts a player's spell mana costs, cooldowns, heals and spell damage by per-player effect
 * values, and keeps three spell attributes in step with those values. Each handler reads an effect
 * through eff and changes the event while it is being handled. When a player's spell damages a
 * target, the target is recorded in SPELL_LAST_HIT, so the death handler can give that same player
 * mana if the kill comes within ten seconds. Crits add to the per-player ARCANE_CHARGE count, and
 * a later damaging spell spends it. No handler runs until init is called; later calls do nothing.
 */
package com.cyvalix.link;

import com.cyvalix.capability.ModCapabilities;
import com.cyvalix.capability.PlayerData;
import com.cyvalix.config.HexConfig;
import com.cyvalix.event.HextechEvents;
import com.mojang.logging.LogUtils;

import io.redspace.ironsspellbooks.api.events.SpellCooldownAddedEvent;
import io.redspace.ironsspellbooks.api.events.SpellDamageEvent;
import io.redspace.ironsspellbooks.api.events.SpellHealEvent;
import io.redspace.ironsspellbooks.api.events.SpellOnCastEvent;
import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.registry.AttributeRegistry;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.SchoolType;
import io.redspace.ironsspellbooks.damage.SpellDamageSource;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import org.slf4j.Logger;

/**
 * Iron's Spells 'n Spellbooks 法术联动：施法耗蓝减免/蓝返还/蓝回声、法术冷却缩减、治疗增幅、
 * 法术伤害加成与减免（魔法护盾）、法术击杀回蓝，以及施法加速/蓝上限/回蓝属性修饰符同步。
 * 通过 {@link #init()} 注册到 Forge 事件总线。
 */
public class IronsSpellLink {

    private static final Logger LOGGER = LogUtils.getLogger();

    /** 目标 UUID -> 最近一次玩家法术命中信息（供致死时发魔回）. */
    private static final Map<UUID, Hit> SPELL_LAST_HIT = new ConcurrentHashMap<>();
    /** 玩家 UUID -> 奥术充能层数（0~5）. */
    private static final Map<UUID, Integer> ARCANE_CHARGE = new ConcurrentHashMap<>();

    /**
     * One spell hit record: caster is the player UUID that must match the killer, and time is
     * wall-clock milliseconds from System.currentTimeMillis, measured against the 10_000 ms
     * window.
     */
    private static final class Hit {
        final UUID caster;
        final long time;
        Hit(UUID caster, long time) { this.caster = caster; this.time = time; }
    }

    /** 玩家法术修饰符用的固定 UUID，便于按同 UUID 替换/移除旧修饰符. */
    private static final UUID HASTE_MOD    = UUID.fromString("0f6e20a1-3c41-4d7e-9a2b-a4b0c1e0a201");
    private static final UUID MANA_MAX_MOD = UUID.fromString("0f6e20a1-3c41-4d7e-9a2b-a4b0c2e0a202");
    private static final UUID MANA_REG_MOD = UUID.fromString("0f6e20a1-3c41-4d7e-9a2b-a4b0c3e0a203");

    /**
     * Guards init so the class is put on the event bus only once.
     */
    private static boolean registered = false;

    public static void init() {
        if (registered) return;
        registered = true;
        // Registering the class object means the static @SubscribeEvent methods below are the
        // listeners.
        MinecraftForge.EVENT_BUS.register(IronsSpellLink.class);
        LOGGER.info("Cyvalix: Iron's Spells 'n Spellbooks 法术联动已挂载"
                + "（29 海克斯 / 法术锻造词条 / LOL 法强装联动）");
    }

    /** 玩家某效果键的最终值（HextechEvents 效果值 × IRONS_EFFECT_MULT）. */
    private static double eff(Player player, String key) {
        PlayerData data = ModCapabilities.get(player);
        // The same config multiplier scales every key read here. For example, an effect of 0.2
        // with a multiplier of 1.5 gives 0.3. onTick does not use this helper; it applies its own
        // per-attribute multipliers.
        return HextechEvents.effect(data, key) * HexConfig.IRONS_EFFECT_MULT.get();
    }

    /** 取 SpellDamageSource 的施法实体，无则 null. */
    private static LivingEntity casterOf(SpellDamageSource src) {
        // A null source yields no caster, so onSpellDamage applies neither the hit record nor the
        // caster bonuses.
        if (src == null) return null;
        if (src.m_7639_() instanceof LivingEntity e) return e;      // 伤害归属实体
        if (src.m_7640_() instanceof LivingEntity e) return e;      // 直接造成伤害的实体
        return null;
    }

    /** 学派路径 -> 学派效果键（未识别返空）. */
    private static String schoolKey(String schoolPath) {
        // A null path is treated like an unknown one. Both reach the default branch, so this
        // switch never throws and unknown schools map to the empty key.
        return switch (schoolPath == null ? "" : schoolPath) {
            case "fire" -> "spell_fire";
            case "ice" -> "spell_ice";
            case "lightning" -> "spell_lightning";
            case "holy" -> "spell_holy";
            case "blood" -> "spell_blood";
            case "nature" -> "spell_nature";
            case "ender" -> "spell_ender";
            case "evocation" -> "spell_evocation";
            case "eldritch" -> "spell_eldritch";
            default -> "";
        };
    }

    // ===================================================================
    //  施法开始：耗蓝减免 / 蓝返还 / 蓝回声
    // ===================================================================
    @SubscribeEvent
    public static void onSpellCast(SpellOnCastEvent event) {
        // Only server-side players are handled; casts by other entities keep their normal cost.
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        // spell_mana_cost（法术耗蓝 X%）：等比降低本次施法实际耗蓝（× (1-X%)，封顶 90% 减免）.
        double costRed = eff(sp, "spell_mana_cost");
        if (costRed > 0) {
            int orig = event.getOriginalManaCost();
            // Worked example: an original cost of 50 with a reduction of 0.3 gives ceil(35.0) =
            // 35. A reduction of 1.2 is capped at 0.9, which gives ceil(5.0) = 5. Rounding up
            // keeps a small non-zero cost, such as 0.5, at 1 instead of 0.
            int newCost = (int) Math.max(0, Math.ceil(orig * (1 - Math.min(0.9, costRed))));
            event.setManaCost(newCost);
        }
        double refund = eff(sp, "spell_mana_on_cast");
        double echo = eff(sp, "spell_echo");
        // The cost is read back after any reduction above, so refunds and echoes are based on the
        // reduced cost rather than the original.
        int cost = event.getManaCost();
        if (refund <= 0 && echo <= 0) return;
        if (cost <= 0) return;
        MagicData md = MagicData.getPlayerMagicData(sp);
        if (md == null) return;
        // spell_echo：X% 概率返还全部蓝；否则按 spell_mana_on_cast 比例返还.
        if (echo > 0 && sp.m_217043_().m_188501_() < Math.min(1.0, echo)) {
            md.addMana(cost);
            sp.m_5661_(Component.m_237115_("message.cyvalix.spell_echo"), true);
        } else if (refund > 0) {
            md.addMana((float) (cost * Math.min(1.0, refund)));
        }
    }

    // ===================================================================
    //  冷却：spell_cd
    // ===================================================================
    @SubscribeEvent
    public static void onSpellCooldown(SpellCooldownAddedEvent.Pre event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        // spell_cd（法术冷缩 X%）：effectiveCooldown 等比缩短（封顶 90% 缩短）.
        double cd = eff(sp, "spell_cd");
        if (cd > 0) {
            // Rounding down with a 0.9 cap; 1e-9 keeps an exact product such as 100 * (1 - 0.9)
            // from flooring one short. Example: 100 ticks at 25% gives 75; at 0.9 or more gives 10.
            int effCd = (int) Math.max(0, Math.floor(event.getEffectiveCooldown() * (1 - Math.min(0.9, cd)) + 1e-9));
            event.setEffectiveCooldown(effCd);
        }
    }

    // ===================================================================
    //  治疗：spell_heal_power
    // ===================================================================
    @SubscribeEvent
    public static void onSpellHeal(SpellHealEvent event) {
        // The bonus is a second heal on top of the event's heal amount, not a change to that
        // amount, and its factor is capped at 3. Example: a heal of 4 with a heal power of 0.5
        // adds 2 more health.
        if (event.getTargetEntity() == null) return;
        if (event.getEntity() instanceof ServerPlayer sp) {
            double healPow = eff(sp, "spell_heal_power");
            if (healPow > 0 && event.getTargetEntity().m_6084_() && !event.getTargetEntity().m_213877_()) {
                event.getTargetEntity().m_5634_(event.getHealAmount() * (float) Math.min(3.0, healPow));
            }
        }
    }

    // ===================================================================
    //  法术伤害：法强 / 处决 / 穿透 / 法术吸血 / 暴击 / 复伤 / 减伤 / 护盾
    // ===================================================================
    @SubscribeEvent
    public static void onSpellDamage(SpellDamageEvent event) {
        SpellDamageSource src = event.getSpellDamageSource();
        LivingEntity victim = event.getEntity();
        if (src == null || victim == null || victim.m_213877_()) return;
        LivingEntity caster = casterOf(src);

        // ---- 记录玩家法术命中，供致死时发魔回 ----
        if (caster instanceof ServerPlayer) {
            long now = System.currentTimeMillis();
            // The hit is recorded before the amount check below, so a spell hit that deals zero
            // damage still starts or refreshes the ten-second kill window.
            SPELL_LAST_HIT.put(victim.m_20148_(), new Hit(caster.m_20148_(), now));
            // 表过大时清理超过 10 秒的记录
            if (SPELL_LAST_HIT.size() > 512) {
                // Pruning runs only when the map holds more than 512 entries. Below that size,
                // stale entries stay until the victim dies or a later prune removes them.
                SPELL_LAST_HIT.entrySet().removeIf(e -> now - e.getValue().time > 10_000L);
            }
        }

        float amount = event.getAmount();
        if (amount <= 0) return;

        // ---- 施法者侧：法强/处决/穿透/暴击/复伤/吸血 ----
        if (caster instanceof ServerPlayer sp) {
            double power = eff(sp, "spell_power");                      // 法术强度
            double school = eff(sp, schoolKey(schoolPath(src)));   // 学派加成
            double execute = eff(sp, "spell_execute");
            double pen = eff(sp, "spell_pen");
            double lifesteal = eff(sp, "spell_lifesteal");
            double crit = eff(sp, "spell_crit");
            double dbl = eff(sp, "spell_double");

            // Power and school bonuses add together, and every later bonus multiplies the result.
            // Example: power 0.2 and school 0.1 give 1.3; pen 0.5 raises it to 1.95; a crit with a
            // multiplier of 1.5 gives 2.925; a double then gives 5.85.
            double mul = 1 + power + school;
            // 奥术充能：暴击累积充能，满 5 层时本次伤害 ×1.3 并清零.
            double arcaneCharge = eff(sp, "class_arcane_charge");
            if (arcaneCharge > 0) {
                // Full charges are spent before this hit's crit roll. If the same hit crits, the
                // count starts again from 0 and goes up to 1.
                int charge = ARCANE_CHARGE.getOrDefault(sp.m_20148_(), 0);
                if (charge >= 5) {
                    mul *= 1.3;
                    ARCANE_CHARGE.put(sp.m_20148_(), 0);
                    sp.m_5661_(Component.m_237115_("message.cyvalix.class_arcane_charge"), true);
                }
            }
            // The threshold is a fraction of maximum health, and the execute bonus is capped per
            // player by executeCapFor.
            if (execute > 0 && victim.m_21223_() <= victim.m_21233_() * HexConfig.IRONS_EXECUTE_THRESHOLD.get()) {
                mul *= 1.0 + Math.min(HextechEvents.executeCapFor(ModCapabilities.get(sp)), execute);
            }
            if (pen > 0) mul *= 1.0 + Math.min(1.0, pen);
            boolean critted = false;
            // The crit chance and the double chance each use their own random roll and are each
            // capped at 90%.
            if (crit > 0 && sp.m_217043_().m_188501_() < Math.min(0.9, crit)) {
                mul *= HexConfig.IRONS_CRIT_MULT.get();
                critted = true;
            }
            if (dbl > 0 && sp.m_217043_().m_188501_() < Math.min(0.9, dbl)) { // spell_double: 本次法术伤害翻倍.
                mul *= 2.0;
                sp.m_5661_(Component.m_237115_("message.cyvalix.spell_double"), true);
            }
            float newAmount = (float) (amount * mul);
            // The victim-side reductions below read this boosted amount. When one player hits
            // another, the caster's bonuses are applied first and the victim's reductions after.
            event.setAmount(newAmount);
            // spell_lifesteal（法术吸血 X%）：按新伤害等比回血.
            if (lifesteal > 0 && newAmount > 0 && sp.m_6084_()) {
                // Lifesteal uses the boosted amount, before any reduction on the victim's side.
                // Example: 10 damage with a lifesteal of 0.25 heals 2.5.
                sp.m_5634_((float) (newAmount * Math.min(1.0, lifesteal)));
            }
            if (critted) {
                if (eff(sp, "class_arcane_charge") > 0)
                    ARCANE_CHARGE.merge(sp.m_20148_(), 1, (oldValue, addend) -> Math.min(5, oldValue + addend)); // 暴击 → 奥术充能 +1.
                sp.m_5661_(Component.m_237110_("message.cyvalix.spell_crit", Math.round(newAmount)), true);
            }
        }

        // ---- 被施法者侧：法术减伤 / 魔法护盾 ----
        if (victim instanceof ServerPlayer vp) {
            double taken = eff(vp, "spell_magic_taken");
            double shield = eff(vp, "spell_mana_shield");
            float cur = event.getAmount();
            if (taken > 0) {
                // Example: 20 damage with a reduction of 0.25 becomes 15. The reduction is capped
                // at 90%, so at least a tenth of the damage always gets through this step.
                event.setAmount(Math.max(0, cur * (float) (1 - Math.min(0.9, taken))));
                cur = event.getAmount();
            }
            if (shield > 0 && cur > 0) {
                MagicData md = MagicData.getPlayerMagicData(vp);
                if (md != null && md.getMana() > 0) {
                    // 用蓝吸收一部分伤害：吸收量 = min(当前蓝, 本次伤害 × X%).
                    float absorb = Math.min(md.getMana(), cur * (float) Math.min(1.0, shield));
                    if (absorb > 0) {
                        md.addMana(-absorb);
                        event.setAmount(Math.max(0, cur - absorb));
                    }
                }
            }
        }
    }

    /** 取法术学派路径（如 "fire"），失败返空串（用于学派加成）. */
    private static String schoolPath(SpellDamageSource src) {
        // Any failure, including a thrown error, falls back to the empty path, which schoolKey
        // maps to the empty key.
        try {
            AbstractSpell s = src.spell();
            if (s == null) return "";
            SchoolType st = s.getSchoolType();
            if (st == null || st.getId() == null) return "";
            return st.getId().m_135815_();
        } catch (Throwable ignored) {
            return "";
        }
    }

    // ===================================================================
    //  致死：若 10 秒内被玩家法术命中，发击杀者(施法者) 魔回 spell_mana_on_kill
    // ===================================================================
    @SubscribeEvent
    public static void onKill(LivingDeathEvent event) {
        // Entries are looked up by the dying entity's UUID, the same key that onSpellDamage
        // stores.
        Hit hit = SPELL_LAST_HIT.get(event.getEntity().m_20148_());
        if (hit == null) return;
        // A record older than ten seconds is dropped, and no mana is given.
        if (System.currentTimeMillis() - hit.time > 10_000L) { SPELL_LAST_HIT.remove(event.getEntity().m_20148_()); return; }
        Entity killer = event.getSource().m_7639_();
        if (killer == null) killer = event.getSource().m_7640_();
        // The mana is given only when the killer is the same player who made the recorded spell
        // hit. If the killer is anyone else, the method returns here and the record stays in the
        // map.
        if (!(killer instanceof ServerPlayer sp) || !sp.m_20148_().equals(hit.caster)) return;
        double manaOnKill = eff(sp, "spell_mana_on_kill");
        if (manaOnKill > 0) {
            MagicData md = MagicData.getPlayerMagicData(sp);
            // This is a flat amount of mana, not a fraction of maximum mana, and it is capped at
            // 9999.
            if (md != null) md.addMana((float) Math.min(9999, manaOnKill));
        }
        SPELL_LAST_HIT.remove(event.getEntity().m_20148_());
    }

    // ===================================================================
    //  属性同步（每 100 tick）：spell_cast_haste(施法加速) / spell_mana_max(蓝上限) / spell_mana_regen(蓝回复)
    //  写入 io.redspace AttributeRegistry 修饰符.
    // ===================================================================
    @SubscribeEvent
    public static void onTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer sp)) return;
        // The sync runs at the end of a tick on every 100th tick of the player's tick count, so
        // effect changes can take up to 100 ticks to reach the attributes.
        if (sp.f_19797_ % 100 != 0) return;
        PlayerData data = ModCapabilities.get(sp);
        if (data == null) return;
        // Each attribute uses its own config multiplier here, not IRONS_EFFECT_MULT.
        double haste = HextechEvents.effect(data, "spell_cast_haste") * HexConfig.IRONS_CAST_HASTE.get();
        double manaMax = HextechEvents.effect(data, "spell_mana_max") * HexConfig.IRONS_MANA_MAX.get();
        double manaReg = HextechEvents.effect(data, "spell_mana_regen") * HexConfig.IRONS_MANA_REGEN.get();
        syncMod(sp, AttributeRegistry.CAST_TIME_REDUCTION.get(), HASTE_MOD, haste);
        syncMod(sp, AttributeRegistry.MAX_MANA.get(), MANA_MAX_MOD, manaMax);
        syncMod(sp, AttributeRegistry.MANA_REGEN.get(), MANA_REG_MOD, manaReg);
    }

    /**
     * 同步一条属性修饰符为目标值：仅在值变化时移除旧修饰符，目标值非 0 时重新挂上；
     * 属性或属性实例不存在时安全跳过。
     */
    private static void syncMod(ServerPlayer sp, Attribute attr,
                                UUID id, double value) {
        if (attr == null) return;
        AttributeInstance inst = sp.m_21051_(attr);
        if (inst == null) return;
        // The fixed id finds the modifier this class added before. A value within 1e-4 of the
        // current one leaves the attribute as it is, so a steady value does not rebuild the
        // modifier every 100 ticks.
        AttributeModifier old = inst.m_22111_(id);
        if (old != null && Math.abs(old.m_22218_() - value) <= 1e-4) return; // 未变化则不改动
        // The old modifier is removed before the new one is added, so the attribute never holds
        // two modifiers with this id. A new value of 0 removes the modifier without adding a
        // replacement.
        if (old != null) inst.m_22120_(id);
        if (value != 0.0) {
            inst.m_22118_(new AttributeModifier(id, "cyvalix_spell_link", value,
                    AttributeModifier.Operation.ADDITION));
        }
    }
}
