/*
 * Applies the active world cards to live entities and answers numeric queries about their effects.
 * Every active card id in WorldHexData is looked up in WorldHexRegistry, and its effect string is
 * read as comma-separated key:value tokens. Values of the same key are summed across all active
 * cards. Mob attribute keys become AttributeModifiers with fixed per-key UUIDs, so
 * removeEntityMods and applyEntityMods can strip and rewrite them whenever a mob joins or
 * refreshLevel runs. Player health keys are handled the same way by applyPlayerWorldMods, and the
 * remaining keys are read through sumEffect by the query methods and the event handlers.
 */
package com.cyvalix.event;

import com.cyvalix.hextech.WorldHexData;
import com.cyvalix.hextech.WorldHexDefinition;
import com.cyvalix.hextech.WorldHexRegistry;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingExperienceDropEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * 现世类效果的运行时执行。
 *
 * 世界牌是常驻修饰，故采用带固定 UUID 的 AttributeModifier（可干净移除后重算）：
 *   刷怪     → EntityJoinLevelEvent：新加入的生物即时吃到所有激活世界牌加成
 *   经验/掉落 → LivingExperienceDropEvent / LivingDropsEvent
 *   承伤/蓬勃/吸血/debuff → LivingHurtEvent
 *   驯服再生 → LivingTickEvent
 *   玩家最大生命 → 登录/克隆/重生时重算
 */
public class WorldHexEvents {

    // 每条实体向 attribute 的独立可追踪 UUID（key = 世界牌 effect key）
    private static final Map<String, UUID> MOD_UUIDS = new HashMap<>();
    static {
        // These are the only keys applyEntityMods writes as attributes. A key outside this list is
        // skipped there even when it has the right category prefix, and is left for the sumEffect
        // queries.
        String[] keys = {"hostile_hp", "hostile_atk", "hostile_armor",
                "hostile_speed", "hostile_hp_pct", "hostile_atk_pct",
                "neutral_hp", "neutral_atk", "neutral_armor",
                "neutral_speed", "neutral_follow", "neutral_hp_pct", "neutral_atk_pct",
                "passive_hp", "passive_atk", "passive_speed", "passive_hp_pct", "passive_atk_pct"};
        // nameUUIDFromBytes derives the same UUID from the same text every time, so a modifier
        // saved on an entity can still be found and removed by its key after a reload;
        // "hostile_hp" always maps to the UUID of "cyvalix_wh_hostile_hp".
        for (String k : keys) MOD_UUIDS.put(k, UUID.nameUUIDFromBytes(("cyvalix_wh_" + k).getBytes()));
    }

    /**
     * Persistent-data flag set on every mob spawned by onHostileResurrect; a mob carrying it is
     * never resurrected again.
     */
    private static final String RESURRECT_TAG = "whx_resurrect_immune";

    /** 怪物分类：hostile 怪物 / neutral 中立 / friendly 友好生物；玩家及其它类目返回 null */
    public static String categoryOf(LivingEntity e) {
        // Players are never given a category, so the mob attribute keys and the category-gated
        // queries never reach them.
        if (e instanceof Player) return null;
        MobCategory cat = e.m_6095_().m_20674_();
        // MONSTER is checked first, so a monster-category NeutralMob counts as hostile and not
        // neutral.
        if (cat == MobCategory.MONSTER) return "hostile";
        // 中立判定：NeutralMob 接口，必须先于 creature 判定
        if (e instanceof NeutralMob) return "neutral";
        // Anything outside MONSTER, NeutralMob and these five categories yields null, and
        // applyEntityMods then leaves that entity unchanged.
        if (cat == MobCategory.CREATURE || cat == MobCategory.AMBIENT
                || cat == MobCategory.WATER_CREATURE || cat == MobCategory.UNDERGROUND_WATER_CREATURE
                || cat == MobCategory.AXOLOTLS) return "friendly";
        return null;
    }

    public static boolean isHostile(LivingEntity e) {
        return "hostile".equals(categoryOf(e));
    }

    /** 中立实体：实现 NeutralMob 接口 */
    public static boolean isNeutral(LivingEntity e) {
        // Unlike categoryOf, no category check comes first, so a monster-category NeutralMob is
        // true here while categoryOf returns "hostile" for it.
        return e instanceof NeutralMob;
    }

    /**
     * Pairs the attribute a world-card key targets with how its value combines: ADDITION adds the
     * value, and MULTIPLY_TOTAL scales the final value by one plus the value.
     */
    private record AttributeKind(Attribute attr, AttributeModifier.Operation op) {}

    /**
     * Every key in MOD_UUIDS has a case here, so the null default is only reached for keys outside
     * that set. Armor has no passive case, and neutral_follow is the only key on its attribute.
     * Speed keys are always multiplicative, so hostile_speed:0.2 gives ×1.2.
     */
    private static AttributeKind attrOf(String key) {
        return switch (key) {
            case "hostile_hp", "neutral_hp", "passive_hp" -> new AttributeKind(Attributes.f_22276_, AttributeModifier.Operation.ADDITION);
            case "hostile_hp_pct", "neutral_hp_pct", "passive_hp_pct" -> new AttributeKind(Attributes.f_22276_, AttributeModifier.Operation.MULTIPLY_TOTAL);
            case "hostile_atk", "neutral_atk", "passive_atk" -> new AttributeKind(Attributes.f_22281_, AttributeModifier.Operation.ADDITION);
            case "hostile_atk_pct", "neutral_atk_pct", "passive_atk_pct" -> new AttributeKind(Attributes.f_22281_, AttributeModifier.Operation.MULTIPLY_TOTAL);
            case "hostile_armor", "neutral_armor" -> new AttributeKind(Attributes.f_22284_, AttributeModifier.Operation.ADDITION);
            case "hostile_speed", "neutral_speed", "passive_speed" -> new AttributeKind(Attributes.f_22279_, AttributeModifier.Operation.MULTIPLY_TOTAL);
            case "neutral_follow" -> new AttributeKind(Attributes.f_22277_, AttributeModifier.Operation.MULTIPLY_TOTAL);
            default -> null;
        };
    }

    /** 给单个实体应用当前激活世界牌的属性加成 */
    private static void applyEntityMods(LivingEntity e, ServerLevel level) {
        // The category picks the key prefix that applies below; a null category means the entity
        // gets no bonus at all.
        String cat = categoryOf(e);
        if (cat == null) return;
        // 累加各 effect key 的总加成
        Map<String, Double> sums = new HashMap<>();
        // Values from several cards for the same key add up: active cards carrying hostile_hp:10
        // and hostile_hp:5 give a single ADDITION modifier of 15.
        for (String id : WorldHexData.get(level).active) {
            WorldHexDefinition d = WorldHexRegistry.get(id);
            if (d == null) continue;
            for (String token : d.effect.split(",")) {
                int ci = token.indexOf(':');
                // A token with no colon, or one that starts with a colon, has no key and is
                // skipped.
                if (ci <= 0) continue;
                String key = token.substring(0, ci);
                // Only keys that begin with the entity's category string (passive_ for friendly mobs)
                // and have a reserved UUID are applied; any other key is left for the query methods.
                if (!key.startsWith("friendly".equals(cat) ? "passive" : cat) || !MOD_UUIDS.containsKey(key)) continue;
                // A value that does not parse as a double is dropped without affecting the other
                // tokens.
                try {
                    double v = Double.parseDouble(token.substring(ci + 1));
                    sums.merge(key, v, Double::sum);
                } catch (Exception ignored) {}
            }
        }
        // 写入 attribute（按 UUID 去重再加，保证可清理）
        float max = e.m_21233_();
        for (Map.Entry<String, Double> s : sums.entrySet()) {
            AttributeKind k = attrOf(s.getKey());
            if (k == null) continue;
            AttributeInstance ai = e.m_21051_(k.attr);
            if (ai == null) continue;
            UUID uid = MOD_UUIDS.get(s.getKey());
            // The old modifier with this UUID is removed first, so the new value replaces it
            // instead of stacking on top.
            if (ai.m_22111_(uid) != null) ai.m_22120_(uid);
            ai.m_22125_(new AttributeModifier(uid, "world_hex_" + s.getKey(), s.getValue(), k.op));
        }
        // The current health keeps its share of the maximum, so a new mob starts at the raised
        // maximum and a hurt one stays as hurt.
        if (e.m_21233_() != max) e.m_21153_(e.m_21223_() * e.m_21233_() / max);
    }

    /** 清除单个实体身上所有世界牌加成（按我们的 UUID 精准移除，不影响其它 mod） */
    private static void removeEntityMods(LivingEntity e) {
        // The maximum is read before stripping, so health can be rescaled afterwards; a maximum of
        // 40 with health 30, falling to a maximum of 20, leaves health 15.
        float max = e.m_21233_();
        // Each of the 18 UUIDs is tried on all five attributes, so a modifier is removed whichever
        // attribute it was written to; modifiers with other UUIDs are left in place.
        for (UUID uid : MOD_UUIDS.values()) {
            for (Attribute attr : new Attribute[]{Attributes.f_22276_, Attributes.f_22281_,
                    Attributes.f_22284_, Attributes.f_22279_, Attributes.f_22277_}) {
                AttributeInstance ai = e.m_21051_(attr);
                if (ai != null && ai.m_22111_(uid) != null) ai.m_22120_(uid);
            }
        }
        // As in applyEntityMods, the current health keeps its share of the maximum.
        if (e.m_21233_() != max) e.m_21153_(e.m_21223_() * e.m_21233_() / max);
    }

    /**
     * 刷新某维度：清除并重新应用所有在场生物的世界牌属性。
     */
    public static void refreshLevel(ServerLevel level) {
        // Removal must come before applying, because applyEntityMods only rewrites keys that some
        // active card still names; without it, bonuses from deactivated cards would stay on mobs
        // already in the level.
        for (Entity entity : level.m_8583_()) {
            if (entity instanceof LivingEntity le && !(le instanceof Player)) {
                removeEntityMods(le);
                applyEntityMods(le, level);
            }
        }
        // 玩家最大生命世界牌：刷新服务器内所有玩家（按 UUID 去重，可安全移除 stale 项）
        for (ServerPlayer sp : level.m_7654_().m_6846_().m_11314_()) {
            applyPlayerWorldMods(sp, level);
        }
    }

    // ---- 玩家最大生命世界牌（player_hp 固定值 / player_hp_pct 百分比）----
    // 固定 UUID，可精准移除 stale 而不影响其它 mod。
    private static final UUID WH_PLAYER_HP     = UUID.nameUUIDFromBytes("cyvalix_wh_player_hp".getBytes());
    private static final UUID WH_PLAYER_HP_PCT = UUID.nameUUIDFromBytes("cyvalix_wh_player_hp_pct".getBytes());

    /**
     * Rebuilds a player's two health modifiers from the active cards. Both are removed first; then
     * player_hp values are summed into one ADDITION modifier and player_hp_pct values into one
     * MULTIPLY_TOTAL modifier. For example, player_hp:4 and player_hp_pct:0.1 add 4 and then scale
     * by 1.1. A sum of zero adds no modifier, so a deactivated card leaves nothing behind, and
     * repeated calls give the same result.
     */
    public static void applyPlayerWorldMods(ServerPlayer sp, ServerLevel level) {
        AttributeInstance ai = sp.m_21051_(Attributes.f_22276_);
        if (ai == null) return;
        // 每次重算：移除两条自有 modifier（变化时干净覆盖，不累积）
        if (ai.m_22111_(WH_PLAYER_HP) != null) ai.m_22120_(WH_PLAYER_HP);
        if (ai.m_22111_(WH_PLAYER_HP_PCT) != null) ai.m_22120_(WH_PLAYER_HP_PCT);
        double sum = 0, pct = 0;
        for (String id : WorldHexData.get(level).active) {
            WorldHexDefinition d = WorldHexRegistry.get(id);
            if (d == null) continue;
            for (String token : d.effect.split(",")) {
                int ci = token.indexOf(':'); if (ci <= 0) continue;
                String key = token.substring(0, ci);
                if (key.equals("player_hp")) {
                    try { sum += Double.parseDouble(token.substring(ci + 1)); } catch (Exception ignored) {}
                } else if (key.equals("player_hp_pct")) {
                    try { pct += Double.parseDouble(token.substring(ci + 1)); } catch (Exception ignored) {}
                }
            }
        }
        if (sum != 0)
            ai.m_22125_(new AttributeModifier(WH_PLAYER_HP, "world_hex_player_hp", sum, AttributeModifier.Operation.ADDITION));
        if (pct != 0)
            ai.m_22125_(new AttributeModifier(WH_PLAYER_HP_PCT, "world_hex_player_hp_pct", pct, AttributeModifier.Operation.MULTIPLY_TOTAL));
        // 当前生命不得超过新上限（移除 +HP 时钳位，否则会"虚高血")
        if (sp.m_21223_() > sp.m_21233_()) sp.m_21153_(sp.m_21233_());
    }

    // ---------- 倍率/开关查询（无激活世界牌 → 0） ----------

    private static double sumEffect(ServerLevel level, String key) {
        // Returns 0 when no card is active or none names the key. Duplicates add up, so two cards
        // with player_xp:0.25 give 0.5, and unparseable values are skipped. Every call walks all
        // active cards again, including calls from the per-hit and per-tick handlers.
        double sum = 0;
        for (String id : WorldHexData.get(level).active) {
            WorldHexDefinition d = WorldHexRegistry.get(id);
            if (d == null) continue;
            for (String token : d.effect.split(",")) {
                int ci = token.indexOf(':'); if (ci <= 0) continue;
                if (token.substring(0, ci).equals(key)) {
                    try { sum += Double.parseDouble(token.substring(ci + 1)); } catch (Exception ignored) {}
                }
            }
        }
        return sum;
    }

    /** 玩家金币入账加成（<0 减入账） */
    public static double coinMult(ServerLevel level) { return sumEffect(level, "player_coin"); }
    /** 玩家击杀怪物额外金币 */
    public static double mobCoinBonus(ServerLevel level, LivingEntity victim) {
        // Victims that are not hostile get 0 without the cards being read.
        return "hostile".equals(categoryOf(victim)) ? sumEffect(level, "mob_coin_bonus") : 0;
    }
    /** 玩家造成伤害倍率（<0 减伤） */
    public static double playerDamageMult(ServerLevel level) { return sumEffect(level, "player_dmg"); }
    /** 玩家对中立实体伤害倍率 */
    public static double playerDmgVsNeutral(ServerLevel level) { return sumEffect(level, "player_dmg_vs_neutral"); }
    /** 玩家经验获取倍率（<0 减益） */
    public static double playerXpMult(ServerLevel level) { return sumEffect(level, "player_xp"); }
    /** 卡池门票成本倍率 */
    public static double drawCostMult(ServerLevel level) { return sumEffect(level, "draw_cost"); }
    /** 六角抽取（玩家）成本倍率 */
    public static double playerDrawCostMult(ServerLevel level) { return sumEffect(level, "player_draw_cost"); }
    /** 被动生物不掉落概率 */
    public static double passiveNoDrop(ServerLevel level) { return sumEffect(level, "passive_no_drop"); }
    /** 击杀经验定额加成 */
    public static double xpFlat(ServerLevel level) { return sumEffect(level, "player_xp_flat"); }
    /** 击杀金币定额加成 */
    public static double coinFlat(ServerLevel level) { return sumEffect(level, "player_coin_flat"); }
    /** 驯服生物周期再生 HP */
    public static double tamedRegen(ServerLevel level) { return sumEffect(level, "tamed_regen"); }

    // —— 其它世界牌查询 ——
    public static double combatStackDecayBonus(ServerLevel level) { return sumEffect(level, "combat_stack_decay"); }
    /**
     * Like the queries above, each of these returns the summed value for one key, or 0 when it is
     * absent. The caller decides whether that value is a multiplier, a chance or an amount, as the
     * handlers below do for player_taken, death_xp, the berserk keys, hostile_resurrect,
     * hostile_lifesteal and hostile_debuff.
     */
    public static double combatStackCapBonus(ServerLevel level) { return sumEffect(level, "combat_stack_cap"); }
    public static double permStackGainBonus(ServerLevel level) { return sumEffect(level, "perm_stack_gain"); }
    public static double timedStackShort(ServerLevel level) { return sumEffect(level, "timed_stack_short"); }
    public static double playerTakenMult(ServerLevel level) { return sumEffect(level, "player_taken"); }
    public static double deathXpMult(ServerLevel level) { return sumEffect(level, "death_xp"); }
    public static double passiveBerserk(ServerLevel level) { return sumEffect(level, "passive_berserk"); }
    public static double neutralBerserk(ServerLevel level) { return sumEffect(level, "neutral_berserk"); }
    public static double hostileResurrect(ServerLevel level) { return sumEffect(level, "hostile_resurrect"); }
    public static double hostileLifesteal(ServerLevel level) { return sumEffect(level, "hostile_lifesteal"); }
    public static double hostileDebuff(ServerLevel level) { return sumEffect(level, "hostile_debuff"); }

    // ---------- 事件钩子 ----------

    @SubscribeEvent
    public static void onEntityJoin(EntityJoinLevelEvent event) {
        if (event.getLevel().m_5776_()) return;
        // Only living non-player entities are handled here; players get their health modifiers
        // from the login, clone and respawn handlers instead.
        if (!(event.getEntity() instanceof LivingEntity le)) return;
        if (le instanceof Player) return;
        // Mobs get the current bonuses as soon as they join the level, in place of any saved with
        // them; refreshLevel is needed for mobs that are already present.
        removeEntityMods(le);
        // Removing before applying drops modifiers saved with the mob for cards that are no longer
        // active.
        applyEntityMods(le, (ServerLevel) event.getLevel());
    }

    /** 经验：玩家击杀时缩放掉落经验 */
    @SubscribeEvent
    public static void onXpDrop(LivingExperienceDropEvent event) {
        // Only kills by a server player are scaled here; onPlayerDeathXp handles player deaths
        // with no attacking player on the same event type.
        if (!(event.getAttackingPlayer() instanceof ServerPlayer)) return;
        if (!(event.getEntity().m_9236_() instanceof ServerLevel sl)) return;
        double mult = playerXpMult(sl);
        // The multiplier applies first and the result is truncated to int: 10 XP with player_xp
        // 0.25 gives 12, and player_xp -1 gives 0.
        if (mult != 0) event.setDroppedExperience((int) (event.getDroppedExperience() * (1 + mult)));
        // 经验定额：独立于倍率，直接加性（可为负）
        double flat = xpFlat(sl);
        // The flat part is floored and the total is kept at zero or above: flat 2.7 adds 2, flat
        // -0.5 subtracts 1, and 3 XP with flat -5 gives 0.
        if (flat != 0) event.setDroppedExperience(Math.max(0, event.getDroppedExperience() + (int) Math.floor(flat)));
    }

    /** 掉落：近期被击中的友好生物按"不掉落"概率取消掉落物 */
    @SubscribeEvent
    public static void onDrops(LivingDropsEvent event) {
        if (event.getEntity().m_9236_().m_5776_()) return;
        if (!(event.getEntity().m_9236_() instanceof ServerLevel sl)) return;
        // Only friendly victims that were recently hit are affected, so passive_no_drop never
        // touches hostile or neutral drops.
        if (event.isRecentlyHit() && "friendly".equals(categoryOf(event.getEntity()))) {
            double p = passiveNoDrop(sl);
            // p is the chance that the event is cancelled, and cancelling removes all of the
            // victim's drops at once; when p is 0 or less, nothing is cancelled.
            if (p > 0 && sl.m_213780_().m_188501_() < (float) p) {
                event.setCanceled(true);
            }
        }
    }

    /**
     * 伤害类：
     *  - 玩家承伤 ×（负=减伤，正=易损）
     *  - 友好/中立受击 → 蓬勃（概率获得正面效果）
     *  - 怪物吸血 / 对玩家 debuff
     */
    @SubscribeEvent
    public static void onWorldHurt(LivingHurtEvent event) {
        if (event.getEntity().m_9236_().m_5776_()) return;
        if (!(event.getEntity().m_9236_() instanceof ServerLevel sl)) return;
        LivingEntity victim = event.getEntity();

        // 玩家承伤倍率
        if (victim instanceof ServerPlayer) {
            // This runs before lifesteal below, so the lifesteal amount is taken from the already
            // scaled damage. A taken value of -0.3 turns 10 damage into 7, and 0.5 turns it into
            // 15.
            double taken = playerTakenMult(sl);
            if (taken != 0) event.setAmount((float) (event.getAmount() * (1 + taken)));
        }

        // 蓬勃：被打中的友好/中立生物概率获得正面效果
        if (!(victim instanceof Player)) {
            // Players are excluded, so only mobs reach this; hostile or uncategorised mobs keep
            // ber at 0 and never trigger.
            String cat = categoryOf(victim);
            double ber = 0;
            if ("friendly".equals(cat)) ber = passiveBerserk(sl);
            else if ("neutral".equals(cat)) ber = neutralBerserk(sl);
            // ber is used as the trigger chance. A ber of 0.75 or more raises both effects to
            // amplifier 2 instead of 1, and 140 ticks is seven seconds at 20 ticks per second.
            if (ber > 0 && sl.m_213780_().m_188501_() < (float) ber) {
                // 叠两个正面（力量+速度），概率高时档位上调
                int amp = ber >= 0.75 ? 2 : 1;
                victim.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 140, amp)); // 力量
                victim.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 140, amp)); // 速度
            }
        }

        // 怪物 → 玩家：吸血 / debuff
        if (event.getSource().m_7639_() instanceof LivingEntity attacker && "hostile".equals(categoryOf(attacker))) {
            // Lifesteal applies against any victim, not only players, and only when the attacker
            // passes the m_6084_ check; 10 damage with ls 0.2 heals the attacker by 2.
            double ls = hostileLifesteal(sl);
            if (ls > 0 && attacker.m_6084_()) attacker.m_5634_((float) (event.getAmount() * ls));
            double db = hostileDebuff(sl);
            if (db > 0 && victim instanceof ServerPlayer) {
                // 触发概率 db*0.6，上限 0.4
                double chance = Math.min(0.4, db * 0.6);
                // The chance is min(0.4, db × 0.6), so db 0.5 gives 0.3, and any db of about 0.67
                // or more hits the 0.4 ceiling.
                if (sl.m_213780_().m_188501_() < (float) chance) {
                    // A db of 0.35 or more raises both amplifiers by one.
                    int amp = db >= 0.35 ? 1 : 0;
                    applyPlayerDebuff((ServerPlayer) victim, net.minecraft.world.effect.MobEffects.f_19613_, 7, amp, 10); // 虚弱 7s
                    // Slowness is one level above weakness, so amp 0 gives weakness at 0 and
                    // slowness at 1; each call adds seven seconds, with a ten-second cap.
                    applyPlayerDebuff((ServerPlayer) victim, net.minecraft.world.effect.MobEffects.f_19597_, 7, amp + 1, 10); // 缓慢 7s
                }
            }
        }
    }

    /** 给玩家叠 debuff：新时长=min(cap, 现存剩余+新增)，等级取较高；永不低于既有 amp */
    private static void applyPlayerDebuff(ServerPlayer p, net.minecraft.world.effect.MobEffect e, int seconds, int amp, int capSeconds) {
        net.minecraft.world.effect.MobEffectInstance cur = p.m_21124_(e);
        if (cur == null) {
            p.m_7292_(new net.minecraft.world.effect.MobEffectInstance(e, seconds * 20, amp));
        } else {
            // With 100 ticks left, adding 7 s (140 ticks) gives 240, which is cut to 200 by the
            // 10-second cap.
            int newDur = Math.min(capSeconds * 20, cur.m_19557_() + seconds * 20);
            p.m_7292_(new net.minecraft.world.effect.MobEffectInstance(e, newDur, Math.max(amp, cur.m_19564_())));
        }
    }

    /** 玩家死亡掉落经验倍率 */
    @SubscribeEvent
    public static void onPlayerDeathXp(LivingExperienceDropEvent event) {
        if (!(event.getEntity().m_9236_() instanceof ServerLevel sl)) return;
        if (!(event.getEntity() instanceof ServerPlayer)) return;
        // 只在非玩家击杀（无攻击玩家）时应用死亡经验倍率
        if (event.getAttackingPlayer() != null) return;
        // Only player deaths with no attacking player reach this point; death_xp -0.5 turns 30 XP
        // into 15, truncated to int.
        double mult = deathXpMult(sl);
        if (mult != 0) event.setDroppedExperience((int) (event.getDroppedExperience() * (1 + mult)));
    }

    /** 怪物复活：掉落阶段生成一个同种生物回到原地（简化：不带装备） */
    @SubscribeEvent
    public static void onHostileResurrect(LivingDropsEvent event) {
        if (event.getEntity().m_9236_().m_5776_()) return;
        if (!(event.getEntity().m_9236_() instanceof ServerLevel sl)) return;
        LivingEntity victim = event.getEntity();
        // Only hostile victims can come back. This handler never cancels the drops, so the victim
        // still drops its loot and a second mob appears.
        if (!"hostile".equals(categoryOf(victim))) return;
        // 防递归：自身附带复活标记的复活体不再复活（否则复活出的怪死亡→再复活…无限生成）
        if (victim.getPersistentData().m_128471_(RESURRECT_TAG)) return;
        double p = hostileResurrect(sl);
        // p is the resurrection chance; when p is 0 or less, nothing spawns.
        if (p <= 0 || sl.m_213780_().m_188501_() >= (float) p) return;
        var e = victim.m_6095_().m_20615_(sl);
        // Only a Mob result is positioned, tagged and added; any other result is discarded without
        // spawning.
        if (e instanceof Mob m) {
            // The position and both rotation values are copied from the victim.
            m.m_7678_(victim.m_20185_(), victim.m_20186_(), victim.m_20189_(), victim.m_146908_(), victim.m_146909_());
            m.getPersistentData().m_128379_(RESURRECT_TAG, true); // 复活体不再复活
            m.m_21530_(); // 复活体设为常驻，不自然消失
            sl.m_7967_(m);
        }
    }

    /** 驯服生物周期再生（每个实体每 16 tick 一次） */
    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        if (event.getEntity().m_9236_().m_5776_()) return;
        LivingEntity e = event.getEntity();
        // Only ownable entities whose m_269323_() is non-null get regeneration.
        if (!(e instanceof OwnableEntity o) || o.m_269323_() == null) return;
        // The mask passes only when the low four bits of f_19797_ are zero (values 0, 16, 32 and
        // so on), so each entity heals at most once per 16 counts.
        if ((e.f_19797_ & 0xF) != 0) return;
        if (!(e.m_9236_() instanceof ServerLevel sl)) return;
        // Each pulse heals by the full tamed_regen sum, so 1.0 gives 1 health per pulse, and
        // healing stops once health reaches the maximum.
        double regen = tamedRegen(sl);
        if (regen > 0 && e.m_6084_() && e.m_21223_() < e.m_21233_()) {
            e.m_5634_((float) regen);
        }
    }

    // ---------- 玩家登录/克隆/重生：重算玩家最大生命世界牌效果 ----------

    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // Login, clone and respawn all rebuild the player's health modifiers from the level the
        // player is in at that moment.
        if (event.getEntity() instanceof ServerPlayer sp && sp.m_9236_() instanceof ServerLevel sl) {
            applyPlayerWorldMods(sp, sl);
        }
    }

    @SubscribeEvent
    public static void onPlayerClone(PlayerEvent.Clone event) {
        // The clone event carries the new player object, which is recomputed here so the card
        // bonuses apply to it as well.
        if (event.getEntity() instanceof ServerPlayer sp && sp.m_9236_() instanceof ServerLevel sl) {
            applyPlayerWorldMods(sp, sl);
        }
    }

    @SubscribeEvent
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer sp && sp.m_9236_() instanceof ServerLevel sl) {
            applyPlayerWorldMods(sp, sl);
        }
    }
}
