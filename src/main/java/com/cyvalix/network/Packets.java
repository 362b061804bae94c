/*
 * Holds the hextech system's messages in both directions, and the server logic that runs when each
 * client request arrives. Each C2S handler queues its body with enqueueWork and reads the sender.
 * It validates the request, charges experience, coins or EMC, and changes PlayerData or the shared
 * WorldHexData. Most handlers then push state back through HextechEvents.sync, sendOpenRoll or
 * broadcastWorldHexes. Hex draws, forges and equipment purchases store a RollOffer as the pending
 * roll, which blocks further draws, forges and equipment purchases until C2SChooseRoll or
 * C2SCancelRoll clears it. World draws keep their options in a separate slot. Each message's
 * encode and decode must handle the same fields in the same order.
 */
package com.cyvalix.network;

import com.cyvalix.Cyvalix;
import com.cyvalix.capability.ModCapabilities;
import com.cyvalix.capability.PlayerData;
import com.cyvalix.client.ClientPacketHandler;
import com.cyvalix.config.HexConfig;
import com.cyvalix.config.HexGameRules;
import com.cyvalix.event.HextechEvents;
import com.cyvalix.event.WorldHexEvents;
import com.cyvalix.hextech.HexPickStats;
import com.cyvalix.hextech.HextechDefinition;
import com.cyvalix.hextech.HextechRarity;
import com.cyvalix.hextech.HextechRegistry;
import com.cyvalix.hextech.HextechRoller;
import com.cyvalix.hextech.WorldHexData;
import com.cyvalix.hextech.WorldHexDefinition;
import com.cyvalix.hextech.WorldHexRegistry;
import com.cyvalix.link.EmcLink;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * 所有 C2S/S2C 数据包的 encode / decode / handle 方法体。
 */
public class Packets {

    /**
     * 折扣计算：trade_discount 效果降低交易费用，下限为原价的 10%。
     * 供各金币交易处统一使用。
     */
    public static int discounted(PlayerData data, int price) {
        // Multiplies the price by 1 minus the trade_discount effect, keeps that factor at 0.1 or
        // more, then floors. Example: price 100 with an effect of 0.25 gives 75; with 0.95 the
        // factor is held at 0.1, giving 10. Only the lower bound is clamped, so an effect below
        // zero would raise the price. Reroll, forge, equipment and enemy coin costs and the prices
        // in S2CSyncData all go through here, so shown and charged prices agree.
        double disc = HextechEvents.effect(data, "trade_discount");
        return (int) Math.floor(price * Math.max(0.1, 1.0 - disc));
    }

    /** 抽世界海克斯的真实经验消耗（含 drawCostMult 倍率），至少 1。 */
    public static int worldDrawCost(ServerPlayer sp) {
        // Scales WORLD_DRAW_XP by 1 plus drawCostMult for the player's m_284548_() level, rounds,
        // then raises the result to at least 1. Example: 30 with a multiplier of 0.5 gives 45; a
        // multiplier of -1 gives 0, which becomes 1. S2CSyncWorldHexes.of and C2SRequestWorldDraw
        // repeat this formula inline with their own level argument, so the three values match only
        // when given the same level.
        return Math.max(1, (int) Math.round(HexConfig.WORLD_DRAW_XP.get()
                * (1.0 + WorldHexEvents.drawCostMult(sp.m_284548_()))));
    }

    /** 取海克斯事件中的 transform 值，如 "transform:double"（用于用后销毁换转换） */
    private static String transformOf(String id) {
        // Returns null when the id has no registered definition or its definition has no event
        // string.
        HextechDefinition def = HextechRegistry.get(id);
        if (def == null || def.event == null) return null;
        // The event string is a comma-separated token list. The first token whose text before its
        // first colon is exactly transform wins, and the text after that colon is returned.
        // Example: burn:2,transform:double yields double. A token starting with a colon (ci of 0)
        // is skipped. Tokens are not trimmed, so a space before transform prevents the match.
        for (String tok : def.event.split(",")) {
            int ci = tok.indexOf(':');
            if (ci > 0 && tok.substring(0, ci).equals("transform")) return tok.substring(ci + 1);
        }
        return null;
    }

    // ============================================================
    // C2S
    // ============================================================

    /** 客户端请求同步。 */
    public static class C2SRequestSync {
        /**
         * Carries no payload: encode writes nothing and decode returns a fresh instance.
         */
        public static void encode(C2SRequestSync m, FriendlyByteBuf b) {}
        public static C2SRequestSync decode(FriendlyByteBuf b) { return new C2SRequestSync(); }
        public static void handle(C2SRequestSync m, Supplier<NetworkEvent.Context> ctx) {
            // The work is queued through enqueueWork instead of running on the network thread.
            // setPacketHandled is called right after queuing, not after the work finishes. Without
            // a sender the task returns with no side effects. Every handler in this class follows
            // the same pattern.
            ctx.get().enqueueWork(() -> {
                ServerPlayer sp = ctx.get().getSender();
                if (sp == null) return;
                // Sends the player's own data first. broadcastWorldHexes then calls
                // HextechEvents.sync again for each listed player, this one included, and the hex
                // and equipment definitions are sent last.
                HextechEvents.sync(sp);
                broadcastWorldHexes(sp.f_8924_);  // 世界海克斯对所有人可见，也推一份
                S2CSyncRegistry.sendTo(sp);  // 同步海克斯定义到客户端
            });
            ctx.get().setPacketHandled(true);
        }
    }

    /** 请求抽海克斯，filter 为抽取筛选参数。 */
    public static class C2SRequestDraw {
        /**
         * Travels as a single byte. writeByte keeps the low 8 bits and readByte sign-extends, so 0
         * to 127 arrive unchanged, while 200, for example, arrives as -56.
         */
        public int filter;
        public static void encode(C2SRequestDraw m, FriendlyByteBuf b) { b.writeByte(m.filter); }
        public static C2SRequestDraw decode(FriendlyByteBuf b) {
            C2SRequestDraw m = new C2SRequestDraw(); m.filter = b.readByte(); return m;
        }
        public static void handle(C2SRequestDraw m, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                ServerPlayer sp = ctx.get().getSender();
                if (sp == null) return;
                PlayerData data = ModCapabilities.get(sp);
                if (data == null) return;
                // An open offer of any kind (hex draw, forge or equipment) blocks a new draw until
                // it is chosen or cancelled.
                if (data.getPendingRoll() != null) {
                    sp.m_5661_(Component.m_237115_("message.cyvalix.roll_pending"), true);
                    return;
                }
                // 槽位满：不能抽新海克斯
                int occ = data.occupiedSlots(), lim = data.hexSlotLimit();
                // Integer.MAX_VALUE as the limit means unlimited and skips the check. Otherwise
                // the draw is refused only when the occupied count equals the limit.
                if (lim < Integer.MAX_VALUE && occ == lim) {
                    sp.m_5661_(Component.m_237110_("message.cyvalix.slot_full", occ, lim), true);
                    return;
                }
                // 动态抽取费用 = XP_COST_PER_DRAW * (1 + 递增系数 * 抽取次数)
                int cost = HexConfig.XP_COST_PER_DRAW.get();
                // Example: base 10, XP_INCREMENT_RATE 0.1 and a draw count of 5 give round(10 ×
                // 1.5) = 15.
                if (HexConfig.XP_INCREMENT_ENABLED.get()) {
                    cost = (int) Math.round(cost * (1.0 + HexConfig.XP_INCREMENT_RATE.get() * data.getDrawCount()));
                }
                // 世界海克斯对玩家抽取费用的倍率
                cost = (int) Math.round(cost * (1.0 + WorldHexEvents.playerDrawCostMult(sp.m_284548_())));
                // The world multiplier is applied after the increment and rounded again:
                // continuing the example, 0.2 turns 15 into 18. The floor of 1 keeps a multiplier
                // of -1 or lower from making a draw free.
                cost = Math.max(1, cost);   // 至少 1 经验
                // 按真实总经验校验
                if (realTotalXp(sp) < cost) {
                    sp.m_5661_(Component.m_237110_("message.cyvalix.xp_not_enough", cost), true);
                    return;
                }
                // The cost is tested against realTotalXp, which includes progress inside the
                // current level. It is passed negated to m_6756_ only after that test passes. The
                // draw count grows only after payment, so the next draw is priced with the new
                // count.
                sp.m_6756_(-cost);
                data.setDrawCount(data.getDrawCount() + 1);  // 累加抽取次数
                tickEnemyProgress(sp, data, true);            // ★ 敌人进度·海克斯侧：消耗 xp 抽一次 = 进度 +1
                // Neither the forge flag nor the equip flag is set on this offer, so C2SReroll and
                // C2SChooseRoll handle it in their hex branch.
                PlayerData.RollOffer offer = new PlayerData.RollOffer(false, 0);
                offer.options.addAll(HextechRoller.rollHexOptions(data, m.filter));
                // Each offered id is counted, then one statistics round is recorded with both
                // flags false.
                for (String oid : offer.options) HexPickStats.offered("hex", oid);
                HexPickStats.round(false, false);
                // The offer is stored before it is sent, so a C2SChooseRoll or C2SReroll that
                // arrives afterwards finds it as the pending roll.
                data.setPendingRoll(offer);
                sendOpenRoll(sp, offer);
            });
            ctx.get().setPacketHandled(true);
        }
    }

    /**
     * 由等级与等级内进度算出玩家的真实总经验（超出 int 范围时截到 Integer.MAX_VALUE）。
     */
    private static int realTotalXp(ServerPlayer sp) {
        // Adds the cumulative points of all full levels below lvl to f_36080_ times the points for
        // the current level, truncating the fraction toward zero. Example: level 10 with f_36080_
        // at 0.5 gives 160 + (long) 13.5 = 173.
        int lvl = sp.f_36078_;
        long total = xpTotalForLevel(lvl);
        total += (long) (sp.f_36080_ * xpNeededForLevel(lvl));
        // The long total is capped before narrowing, so a very large sum cannot wrap into a
        // negative int.
        return (int) Math.min(total, Integer.MAX_VALUE);
    }

    /** 升到 level 所需的经验总值（原版累计曲线，level≤0 为 0）。 */
    private static long xpTotalForLevel(int level) {
        // Each band is an arithmetic series summed as n × (2 × first + (n − 1) × step) / 2. The
        // product is always even, so the integer division is exact.
        if (level <= 0) return 0L;
        // Levels 1 to 15 add 7, 9, 11 and so on. Level 15 gives 15 × 42 / 2 = 315, the constant
        // used on the next line.
        if (level <= 15) return (long) level * (14 + 2L * (level - 1)) / 2;
        long total = 315L;                                   // 前 15 级累计
        // Levels 16 to 30 add 37, 42, 47 and so on, and n15 counts how many of those steps lie
        // below level. Level 30 adds 15 × 144 / 2 = 1080, for a total of 1395.
        int n15 = Math.min(level, 30) - 15;
        if (n15 > 0) total += (long) n15 * (74 + 5L * (n15 - 1)) / 2;
        // Above 30 the steps start at 112 and grow by 9. Level 31 adds a single step of 112, for
        // 1507.
        if (level > 30) {
            int n30 = level - 30;
            total += (long) n30 * (224 + 9L * (n30 - 1)) / 2;
        }
        return total;
    }

    /** 从 level 升到 level+1 所需经验。 */
    private static int xpNeededForLevel(int level) {
        // The three bands use the same first terms and steps as xpTotalForLevel. Level 14 needs
        // 35, level 15 needs 37, level 30 needs 112 and level 31 needs 121.
        if (level >= 30) return 112 + (level - 30) * 9;
        if (level >= 15) return 37 + (level - 15) * 5;
        return 7 + level * 2;
    }

    /** 客户端取消抽取。 */
    public static class C2SCancelRoll {
        public static void encode(C2SCancelRoll m, FriendlyByteBuf b) {}
        public static C2SCancelRoll decode(FriendlyByteBuf b) { return new C2SCancelRoll(); }
        public static void handle(C2SCancelRoll m, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                ServerPlayer sp = ctx.get().getSender();
                if (sp == null) return;
                PlayerData data = ModCapabilities.get(sp);
                if (data == null) return;
                // One cancel covers both the pending hex, forge or equipment offer and any stored
                // world draw options, because either kind may be open.
                boolean hadRoll = data.getPendingRoll() != null || data.getWorldDrawOptions() != null;
                if (hadRoll) HexPickStats.round(true, false);   // 取消也记一轮
                // Both are cleared even when nothing was pending. The statistics round, the
                // message and the resync happen only when something was pending. Nothing spent on
                // the roll is returned here.
                data.setPendingRoll(null);
                data.setWorldDrawOptions(null);
                if (hadRoll) {
                    sp.m_5661_(Component.m_237115_("message.cyvalix.roll_cancelled"), true);
                }
                if (hadRoll) HextechEvents.sync(sp);
            });
            ctx.get().setPacketHandled(true);
        }
    }

    /** 客户端请求重抽。 */
    public static class C2SReroll {
        public static void encode(C2SReroll m, FriendlyByteBuf b) {}
        public static C2SReroll decode(FriendlyByteBuf b) { return new C2SReroll(); }
        public static void handle(C2SReroll m, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                ServerPlayer sp = ctx.get().getSender();
                if (sp == null) return;
                PlayerData data = ModCapabilities.get(sp);
                if (data == null) return;
                PlayerData.RollOffer offer = data.getPendingRoll();
                // rerolled is set only after the coins are taken and new options are rolled.
                // sendOpenRoll turns it into canReroll false, so the client hides the option on
                // the resent screen.
                if (offer == null || offer.rerolled) return;   // 重抽每次抽选只能一次
                // The charge is the discounted REROLL_COST, the same figure that sendOpenRoll and
                // S2CSyncData show the client.
                int cost = discounted(data, HexConfig.REROLL_COST.get());
                if (!data.deductCoins(cost)) {
                    sp.m_5661_(Component.m_237110_("message.cyvalix.coins_not_enough", cost), true);
                    return;
                }
                // Options are replaced in place on the stored offer, so the pending roll keeps its
                // kind, tier and identity.
                offer.options.clear();
                // The offer's kind picks the source. Forge offers roll forge options at their
                // tier. Equipment offers treat tier 1 as prismatic and any other tier as gold. Hex
                // offers call rollHexOptions with the data alone, so the filter sent with
                // C2SRequestDraw is not passed here.
                offer.options.addAll(offer.forge ? HextechRoller.rollForgeOptions(offer.tier)
                                     : offer.equip ? HextechRegistry.rollEquipOptions(offer.tier == 1 ? HextechRarity.PRISMATIC : HextechRarity.GOLD)
                                     : HextechRoller.rollHexOptions(data));
                // The kind label matches the one C2SChooseRoll records for picks. A reroll changes
                // neither the draw count nor enemy progress.
                String kind = offer.forge ? "forge" : (offer.equip ? "equip" : "hex");
                for (String oid : offer.options) HexPickStats.offered(kind, oid);   // 重抽出的新选项也计数
                HexPickStats.round(false, true);   // 这轮用了重抽
                offer.rerolled = true;
                sendOpenRoll(sp, offer);
            });
            ctx.get().setPacketHandled(true);
        }
    }

    /** 客户端选择。 */
    public static class C2SChooseRoll {
        /**
         * Position in the pending offer's option list, in the order last sent by sendOpenRoll.
         */
        public int index;
        public static void encode(C2SChooseRoll m, FriendlyByteBuf b) { b.writeInt(m.index); }
        public static C2SChooseRoll decode(FriendlyByteBuf b) {
            C2SChooseRoll m = new C2SChooseRoll(); m.index = b.readInt(); return m;
        }
        public static void handle(C2SChooseRoll m, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                ServerPlayer sp = ctx.get().getSender();
                if (sp == null) return;
                PlayerData data = ModCapabilities.get(sp);
                if (data == null) return;
                PlayerData.RollOffer offer = data.getPendingRoll();
                // With no pending offer, or an index outside the current options, the request is
                // dropped, so a repeated choose after the offer is cleared does nothing.
                if (offer == null || m.index < 0 || m.index >= offer.options.size()) return;
                String pick = offer.options.get(m.index);
                String pickKind = offer.forge ? "forge" : (offer.equip ? "equip" : "hex");
                // The pick is counted before any branch runs, so a hex pick later refused for lack
                // of slots is still recorded as picked.
                HexPickStats.picked(pickKind, pick);
                HexPickStats.round(false, false);
                // 锻造前记录旧最大生命值，应用后补上上限增加的部分
                double oldMaxHp = -1;
                // oldMaxHp stays -1 for equipment and hex picks, which switches off the healing
                // step at the end.
                if (offer.forge) oldMaxHp = sp.m_21051_(Attributes.f_22276_).m_22135_();
                if (offer.forge) {
                    // These two ids add a forge slot instead of a forge entry and return no coins.
                    if (pick.equals("slot_boost") || pick.equals("hex_slot_boost")) {
                        data.addForgeSlot();
                        sp.m_5661_(Component.m_237115_("message.cyvalix.slot_boost_forge"), true);
                    } else {
                        // addForge gets the pick, a level of 1 and the offer's tier. A positive
                        // result is paid out as coins, with a message naming the forge.
                        int refund = data.addForge(pick, 1, offer.tier);
                        if (refund > 0) {
                            data.addCoins(refund);
                            sp.m_5661_(Component.m_237110_("message.cyvalix.forge_refund",
                                    Component.m_237115_("cyvalix.forge." + pick + ".name"), refund), true);
                        }
                    }
                } else if (offer.equip) {
                    // Only a positive equipItem result is credited; zero or a negative result adds
                    // nothing.
                    int refund = data.equipItem(pick);
                    if (refund > 0) data.addCoins(refund);
                } else {
                    // A negative return leaves the offer pending and skips clearing it below; the
                    // offer is sent again so the player can still choose again or cancel. A double
                    // gamble needs two free slots, one for each hex it turns into.
                    int refund = "double".equals(transformOf(pick)) && data.occupiedSlots() + 2 > data.hexSlotLimit()
                            ? -1 : data.applyHex(pick);   // <0：槽位满，无法新增
                    // Example: with 4 of 5 slots in use, 4 + 2 = 6 is above 5, so a double gamble
                    // is refused before applyHex runs. The same refusal path handles applyHex
                    // returning a negative value.
                    if (refund < 0) {
                        sp.m_5661_(Component.m_237110_("message.cyvalix.slot_full", data.occupiedSlots(), data.hexSlotLimit()), true);
                        sendOpenRoll(sp, offer);
                        return;
                    }
                    if (refund > 0) data.addCoins(refund);
                    // 赌博类用后销毁：把该海克斯按目标品质转换
                    String tx = transformOf(pick);
                    // A transform hex is applied first, so its refund is paid, then it is removed
                    // and replaced by random hexes. Each replacement goes through applyHex, and
                    // Math.max(0, ...) makes a refused replacement add no coins. A transform value
                    // other than gold, prismatic or double only removes the hex.
                    if (tx != null) {
                        data.removeHex(pick);
                        switch (tx) {
                            case "gold" -> {
                                // When randomOf returns null, nothing is added and the message
                                // names the gambled hex itself. The prismatic branch follows the
                                // same pattern.
                                String g = HextechRegistry.randomOf(HextechRarity.GOLD, pick);
                                if (g != null) data.addCoins(Math.max(0, data.applyHex(g)));
                                sp.m_5661_(Component.m_237110_("message.cyvalix.gamble_gold", Component.m_237115_("cyvalix.hextech." + (g != null ? g : pick) + ".name")), true);
                            }
                            case "prismatic" -> {
                                String p = HextechRegistry.randomOf(HextechRarity.PRISMATIC, pick);
                                if (p != null) data.addCoins(Math.max(0, data.applyHex(p)));
                                sp.m_5661_(Component.m_237110_("message.cyvalix.gamble_prism", Component.m_237115_("cyvalix.hextech." + (p != null ? p : pick) + ".name")), true);
                            }
                            case "double" -> {
                                String a = HextechRegistry.randomAny(pick);
                                // The second draw is passed the first result. When a is null, b is
                                // drawn with null. For the message, b falls back to a, and a falls
                                // back to the gambled hex.
                                String b = HextechRegistry.randomAny(a);
                                if (a != null) data.addCoins(Math.max(0, data.applyHex(a)));
                                if (b != null) data.addCoins(Math.max(0, data.applyHex(b)));
                                sp.m_5661_(Component.m_237110_("message.cyvalix.gamble_double",
                                        Component.m_237115_("cyvalix.hextech." + (a != null ? a : pick) + ".name"),
                                        Component.m_237115_("cyvalix.hextech." + (b != null ? b : (a != null ? a : pick)) + ".name")), true);
                            }
                        }
                    }
                }
                // The pending offer is cleared only after a successful apply. applyModifiers runs
                // for all three kinds, so changes from forges, equipment or hexes take effect
                // before the sync.
                data.setPendingRoll(null);
                data.applyModifiers(sp);
                // 若最大生命值提高，按上限增量回血（不超过当前缺失的生命）
                if (oldMaxHp > 0) {
                    // Only forge picks get here. The heal is the rise in the attribute value,
                    // capped at how far m_21223_ sits below the new value. Example: old 20, new 24
                    // and current 18 heal 4; with current 23 the heal is 1. The 1e-4 floor skips
                    // float leftovers.
                    double newMax = sp.m_21051_(Attributes.f_22276_).m_22135_();
                    double delta = newMax - oldMaxHp;
                    if (delta > 0) {
                        double healAmt = Math.min(delta, newMax - sp.m_21223_());
                        if (healAmt > 1e-4) sp.m_5634_((float) healAmt);
                    }
                }
                // One sync at the end reports coins, slots and modifiers changed by whichever
                // branch ran.
                HextechEvents.sync(sp);
            });
            ctx.get().setPacketHandled(true);
        }
    }

    /** 花硬币购买锻造（固定品质）。 */
    public static class C2SBuyForge {
        public int tier;
        public static void encode(C2SBuyForge m, FriendlyByteBuf b) { b.writeInt(m.tier); }
        public static C2SBuyForge decode(FriendlyByteBuf b) { C2SBuyForge m = new C2SBuyForge(); m.tier = b.readInt(); return m; }
        public static void handle(C2SBuyForge m, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                ServerPlayer sp = ctx.get().getSender();
                // Tiers outside 0 to 2 are dropped silently. 0 is basic and 1 is gold; the default
                // branch, reached here only by 2, is prismatic.
                if (sp == null || m.tier < 0 || m.tier > 2) return;
                PlayerData data = ModCapabilities.get(sp);
                if (data == null) return;
                if (data.getPendingRoll() != null) {
                    sp.m_5661_(Component.m_237115_("message.cyvalix.roll_pending"), true);
                    return;
                }
                int base = switch (m.tier) {
                    case 0 -> HexConfig.FORGE_BASIC_PRICE.get();
                    case 1 -> HexConfig.FORGE_GOLD_PRICE.get();
                    default -> HexConfig.FORGE_PRISMATIC_PRICE.get();
                };
                int price = discounted(data, base);
                // A MAX_FORGES of zero or less means no limit. The limit is tested before coins
                // are taken, so a player already at the limit is not charged.
                int limit = HexConfig.MAX_FORGES.get();
                if (limit > 0 && data.getForgesUsed() >= limit) {
                    sp.m_5661_(Component.m_237115_("message.cyvalix.forge_limit"), true);
                    return;
                }
                if (!data.deductCoins(price)) {
                    sp.m_5661_(Component.m_237110_("message.cyvalix.coins_not_enough", price), true);
                    return;
                }
                // forgesUsed rises only after payment, and the forge side of enemy progress
                // advances once per paid forge.
                data.setForgesUsed(data.getForgesUsed() + 1);
                tickEnemyProgress(sp, data, false);
                PlayerData.RollOffer offer = new PlayerData.RollOffer(true, m.tier);
                offer.options.addAll(HextechRoller.rollForgeOptions(m.tier));
                for (String oid : offer.options) HexPickStats.offered("forge", oid);
                HexPickStats.round(false, false);
                // The offer is stored before it is sent, as for hex draws. The sync follows
                // because coins and forgesUsed changed.
                data.setPendingRoll(offer);
                sendOpenRoll(sp, offer);
                HextechEvents.sync(sp);
            });
            ctx.get().setPacketHandled(true);
        }
    }

    /** 随机品质锻造。 */
    public static class C2SRandomForge {
        public static void encode(C2SRandomForge m, FriendlyByteBuf b) {}
        public static C2SRandomForge decode(FriendlyByteBuf b) { return new C2SRandomForge(); }
        public static void handle(C2SRandomForge m, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                ServerPlayer sp = ctx.get().getSender();
                if (sp == null) return;
                PlayerData data = ModCapabilities.get(sp);
                if (data == null) return;
                if (data.getPendingRoll() != null) {
                    sp.m_5661_(Component.m_237115_("message.cyvalix.roll_pending"), true);
                    return;
                }
                // The tier is rolled before any check, so a refused request simply discards it.
                // The price is FORGE_RANDOM_PRICE whatever tier comes up.
                int tier = HextechRegistry.randomTier();
                int price = discounted(data, HexConfig.FORGE_RANDOM_PRICE.get());
                // Uses the same limit check and payment order as C2SBuyForge, and counts toward
                // the same MAX_FORGES total.
                int limit = HexConfig.MAX_FORGES.get();
                if (limit > 0 && data.getForgesUsed() >= limit) {
                    sp.m_5661_(Component.m_237115_("message.cyvalix.forge_limit"), true);
                    return;
                }
                if (!data.deductCoins(price)) {
                    sp.m_5661_(Component.m_237110_("message.cyvalix.coins_not_enough", price), true);
                    return;
                }
                data.setForgesUsed(data.getForgesUsed() + 1);
                tickEnemyProgress(sp, data, false);
                PlayerData.RollOffer offer = new PlayerData.RollOffer(true, tier);
                offer.options.addAll(HextechRoller.rollForgeOptions(tier));
                for (String oid : offer.options) HexPickStats.offered("forge", oid);
                HexPickStats.round(false, false);
                data.setPendingRoll(offer);
                sendOpenRoll(sp, offer);
                HextechEvents.sync(sp);
            });
            ctx.get().setPacketHandled(true);
        }
    }

    /**
     * 敌人效果进度累计。hexSide=true 为海克斯侧（每 X 次抽取），false 为锻刃侧（每 X 次锻造）。
     * 达成后给玩家随机获得一个敌人海克斯 / 锻刃。返回 true 表示本次触发并发给了敌人效果。
     */
    private static boolean tickEnemyProgress(ServerPlayer sp, PlayerData data, boolean hexSide) {
        // With enemy difficulty switched off, no counter moves.
        if (!HexConfig.ENABLE_ENEMY_DIFFICULTY.get()) return false;
        if (hexSide) {
            int need = HexConfig.ENEMY_HEX_PER_DRAWS.get();
            // A threshold of zero or less turns this side off and leaves its counter untouched.
            if (need <= 0) return false;
            // Example with need 3: the first two calls store 1 and 2. The third reaches 3, resets
            // the counter to 0 and grants one random enemy hex; the message shows the new list
            // size. The callers in this class ignore the boolean result.
            int n = data.getDrawToEnemy() + 1;
            if (n < need) { data.setDrawToEnemy(n); return false; }
            data.setDrawToEnemy(0);
            String id = HextechRegistry.randomEnemyHex(sp.m_217043_());
            data.addEnemyHex(id);
            sp.m_5661_(Component.m_237110_("message.cyvalix.enemy_hex_gain",
                    Component.m_237115_("cyvalix.gui.enemy_hex." + id), data.getEnemyHexes().size()), true);
            return true;
        } else {
            // The forge side repeats the same counting with its own threshold, counter and enemy
            // forge list.
            int need = HexConfig.ENEMY_FORGE_PER_FORGES.get();
            if (need <= 0) return false;
            int n = data.getForgeToEnemy() + 1;
            if (n < need) { data.setForgeToEnemy(n); return false; }
            data.setForgeToEnemy(0);
            String id = HextechRegistry.randomEnemyForge(sp.m_217043_());
            data.addEnemyForge(id);
            sp.m_5661_(Component.m_237110_("message.cyvalix.enemy_forge_gain",
                    Component.m_237115_("cyvalix.gui.enemy_forge." + id), data.getEnemyForges().size()), true);
            return true;
        }
    }

    /** 主动消耗经验+硬币，随机获得一个敌人海克斯。 */
    public static class C2SBuyEnemyHex {
        public static void encode(C2SBuyEnemyHex m, FriendlyByteBuf b) {}
        public static C2SBuyEnemyHex decode(FriendlyByteBuf b) { return new C2SBuyEnemyHex(); }
        public static void handle(C2SBuyEnemyHex m, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                ServerPlayer sp = ctx.get().getSender();
                if (sp == null) return;
                PlayerData data = ModCapabilities.get(sp);
                if (data == null) return;
                // Unlike tickEnemyProgress, a disabled setting is reported to the player here. No
                // pending-roll check is made, so this purchase works while an offer is open.
                if (!HexConfig.ENABLE_ENEMY_DIFFICULTY.get()) {
                    sp.m_5661_(Component.m_237115_("message.cyvalix.enemy_disabled"), true);
                    return;
                }
                // The experience price is used as configured; only the coin price goes through
                // discounted.
                int xp = HexConfig.ENEMY_HEX_XP_COST.get();
                int coin = discounted(data, HexConfig.ENEMY_HEX_COIN_COST.get());
                // Experience is tested first, then coins are deducted, and experience is taken
                // only after that deduction succeeds, so neither failure removes experience.
                if (realTotalXp(sp) < xp) {
                    sp.m_5661_(Component.m_237110_("message.cyvalix.xp_not_enough", xp), true);
                    return;
                }
                if (!data.deductCoins(coin)) {
                    sp.m_5661_(Component.m_237110_("message.cyvalix.coins_not_enough", coin), true);
                    return;
                }
                sp.m_6756_(-xp);
                // Buying an enemy hex does not move the draw counter used by tickEnemyProgress.
                String id = HextechRegistry.randomEnemyHex(sp.m_217043_());
                data.addEnemyHex(id);
                sp.m_5661_(Component.m_237110_("message.cyvalix.enemy_hex_gain",
                        Component.m_237115_("cyvalix.gui.enemy_hex." + id), data.getEnemyHexes().size()), true);
                HextechEvents.sync(sp);
            });
            ctx.get().setPacketHandled(true);
        }
    }

    /** 主动消耗经验+硬币，随机获得一个敌人锻刃。 */
    public static class C2SBuyEnemyForge {
        public static void encode(C2SBuyEnemyForge m, FriendlyByteBuf b) {}
        public static C2SBuyEnemyForge decode(FriendlyByteBuf b) { return new C2SBuyEnemyForge(); }
        public static void handle(C2SBuyEnemyForge m, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                ServerPlayer sp = ctx.get().getSender();
                if (sp == null) return;
                PlayerData data = ModCapabilities.get(sp);
                if (data == null) return;
                if (!HexConfig.ENABLE_ENEMY_DIFFICULTY.get()) {
                    sp.m_5661_(Component.m_237115_("message.cyvalix.enemy_disabled"), true);
                    return;
                }
                // Mirrors C2SBuyEnemyHex, using the forge-side costs and the enemy forge list.
                int xp = HexConfig.ENEMY_FORGE_XP_COST.get();
                int coin = discounted(data, HexConfig.ENEMY_FORGE_COIN_COST.get());
                if (realTotalXp(sp) < xp) {
                    sp.m_5661_(Component.m_237110_("message.cyvalix.xp_not_enough", xp), true);
                    return;
                }
                if (!data.deductCoins(coin)) {
                    sp.m_5661_(Component.m_237110_("message.cyvalix.coins_not_enough", coin), true);
                    return;
                }
                sp.m_6756_(-xp);
                String id = HextechRegistry.randomEnemyForge(sp.m_217043_());
                data.addEnemyForge(id);
                sp.m_5661_(Component.m_237110_("message.cyvalix.enemy_forge_gain",
                        Component.m_237115_("cyvalix.gui.enemy_forge." + id), data.getEnemyForges().size()), true);
                HextechEvents.sync(sp);
            });
            ctx.get().setPacketHandled(true);
        }
    }

    /** 花硬币购买装备。price: 金=EQUIP_GOLD_COST 棱彩=EQUIP_PRISMATIC_COST。 */
    public static class C2SBuyEquip {
        /**
         * The client sends an undiscounted tier price rather than a tier index. The server accepts
         * it only when it equals one of the two configured prices.
         */
        public int price;
        public static void encode(C2SBuyEquip m, FriendlyByteBuf b) { b.writeInt(m.price); }
        public static C2SBuyEquip decode(FriendlyByteBuf b) { C2SBuyEquip m = new C2SBuyEquip(); m.price = b.readInt(); return m; }
        public static void handle(C2SBuyEquip m, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                ServerPlayer sp = ctx.get().getSender();
                if (sp == null) return;
                PlayerData data = ModCapabilities.get(sp);
                if (data == null) return;
                if (data.getPendingRoll() != null) { sp.m_5661_(Component.m_237115_("message.cyvalix.roll_pending"), true); return; }
                int goldCost = HexConfig.EQUIP_GOLD_COST.get();
                int prismCost = HexConfig.EQUIP_PRISMATIC_COST.get();
                if (m.price != goldCost && m.price != prismCost) return;   // 客户端传来的价格必须是配置的两档之一
                int finalPrice = discounted(data, m.price);
                if (!data.deductCoins(finalPrice)) { sp.m_5661_(Component.m_237110_("message.cyvalix.coins_not_enough", finalPrice), true); return; }
                // Equality with the prismatic price wins, so if both configured prices are equal,
                // every purchase is prismatic. Example: gold 100 and prismatic 300 with 300 sent
                // gives prismatic.
                boolean prismatic = m.price == prismCost;
                // Equipment offers use tier 1 for prismatic and 0 for gold, which C2SReroll reads
                // back the same way. Equipment purchases count toward neither MAX_FORGES nor enemy
                // progress.
                PlayerData.RollOffer offer = new PlayerData.RollOffer(false, true, prismatic ? 1 : 0);
                offer.options.addAll(HextechRegistry.rollEquipOptions(prismatic ? HextechRarity.PRISMATIC : HextechRarity.GOLD));
                for (String oid : offer.options) HexPickStats.offered("equip", oid);
                HexPickStats.round(false, false);
                data.setPendingRoll(offer);
                sendOpenRoll(sp, offer);
                HextechEvents.sync(sp);
            });
            ctx.get().setPacketHandled(true);
        }
    }

    /** 出售一件装备。index=装备索引。 */
    public static class C2SSellEquip {
        public int index;
        public static void encode(C2SSellEquip m, FriendlyByteBuf b) { b.writeInt(m.index); }
        public static C2SSellEquip decode(FriendlyByteBuf b) { C2SSellEquip m = new C2SSellEquip(); m.index = b.readInt(); return m; }
        public static void handle(C2SSellEquip m, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                ServerPlayer sp = ctx.get().getSender();
                if (sp == null) return;
                PlayerData data = ModCapabilities.get(sp);
                if (data == null) return;
                // sellEquipAt judges the index; a negative result leaves everything unchanged. A
                // result of zero is still credited and announced.
                int sell = data.sellEquipAt(m.index);
                if (sell < 0) return;
                data.addCoins(sell);
                sp.m_5661_(Component.m_237110_("message.cyvalix.equip_sold", sell), true);
                // Modifiers are reapplied because the sold item no longer contributes to them.
                data.applyModifiers(sp);
                HextechEvents.sync(sp);
            });
            ctx.get().setPacketHandled(true);
        }
    }

    /** 在金币 ↔ 材料间兑换。材料 0~5 单价依次为 64/2/1/8/32/224 金币；材料 6 为 EMC 兑换。 */
    public static class C2SExchangeCoin {
        public int dir;        // 0=材料→金币  1=金币→材料0
        public int material;   // 0~5 为物品，6 为 EMC
        public int count = 1;  // 兑换数量（物品按件数，限 1~256；EMC 为金币数）
        public static void encode(C2SExchangeCoin m, FriendlyByteBuf b) { b.writeInt(m.dir); b.writeInt(m.material); b.writeInt(m.count); }
        public static C2SExchangeCoin decode(FriendlyByteBuf b) { C2SExchangeCoin m = new C2SExchangeCoin(); m.dir = b.readInt(); m.material = b.readInt(); m.count = b.readInt(); return m; }
        public static void handle(C2SExchangeCoin m, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                ServerPlayer sp = ctx.get().getSender();
                if (sp == null) return;
                if (m.dir != 0 && m.dir != 1) return;
                PlayerData data = ModCapabilities.get(sp);
                if (data == null) return;
                // material=6 EMC 兑换（需 projecte），1 金币 = EMC_COIN_RATE 点 EMC，仅支持 EMC→金币
                if (m.material == 6) {
                    // EMC can only be turned into coins, and only while the mod id checked through
                    // ModList is loaded.
                    if (m.dir != 0) return;
                    if (!ModList.get().isLoaded("projecte")) return;
                    int coins = m.count;
                    boolean valid = false;
                    // The count must be exactly 100, 200, 400 or 800 coins; any other amount is
                    // dropped without a message.
                    for (int c : new int[]{100, 200, 400, 800}) if (c == coins) { valid = true; break; }
                    if (!valid) return;
                    // rate is raised to at least 1 and the emc_bargain bonus is capped at 5, so
                    // the divisor 1 + bonus never goes above 6.
                    double rate = Math.max(1.0, HexConfig.EMC_COIN_RATE.get());
                    double bonus = Math.min(5.0, HextechEvents.effect(data, "emc_bargain"));   // emc_bargain 效果减少所需 EMC
                    // Example: 200 coins at rate 10 with a bonus of 0.5 need ceil(2000 / 1.5) =
                    // ceil(1333.3) = 1334 EMC.
                    long needEmc = (long) Math.ceil(coins * rate / (1.0 + bonus));
                    long balance = EmcLink.getPlayerEMC(sp);
                    // A negative balance from EmcLink counts as EMC being unavailable. Coins are
                    // credited only after spendPlayerEMC reports success.
                    if (balance < 0) { sp.m_5661_(Component.m_237115_("message.cyvalix.emc_unavailable"), true); return; }
                    if (balance < needEmc) { sp.m_5661_(Component.m_237110_("message.cyvalix.emc_insufficient", needEmc, balance), true); return; }
                    if (!EmcLink.spendPlayerEMC(sp, needEmc)) { sp.m_5661_(Component.m_237115_("message.cyvalix.emc_unavailable"), true); return; }
                    data.addCoins(coins);
                    sp.m_5661_(Component.m_237110_("message.cyvalix.emc_exchanged", coins), true);
                    HextechEvents.sync(sp);
                    return;
                }
                // The price table is indexed by material and must stay aligned with the item
                // switch below; index 5 reaches its item through the default branch.
                int[] rates = {64, 2, 1, 8, 32, 224};
                if (m.material < 0 || m.material >= rates.length) return;
                int rate = rates[m.material];
                Item item = switch (m.material) {
                    case 0 -> Items.f_42616_;     // 64 币
                    case 1 -> Items.f_151052_;    // 2 币
                    case 2 -> Items.f_42416_;     // 1 币
                    case 3 -> Items.f_42417_;     // 8 币
                    case 4 -> Items.f_42415_;     // 32 币
                    default -> Items.f_42418_;    // 224 币
                };
                // The count is clamped to 1–256, so 0 or a negative count becomes 1 and 1000
                // becomes 256. The EMC branch above checks count against its fixed list without
                // clamping.
                int n = Math.max(1, Math.min(256, m.count));
                if (m.dir == 0) {
                    // 材料 → 金币（n 件 × 单价，另加 exchange_bonus 加成）
                    int total = 0;
                    // The first pass only counts matching items over every index of m_150109_(),
                    // so nothing is removed unless the whole amount is present.
                    for (int i = 0; i < sp.m_150109_().m_6643_(); i++) {
                        ItemStack st = sp.m_150109_().m_8020_(i);
                        if (st.m_150930_(item)) total += st.m_41613_();
                    }
                    if (total < n) { sp.m_5661_(Component.m_237110_("message.cyvalix.no_material", Component.m_237115_(item.m_5524_())), true); return; }
                    int remain = n;
                    // The second pass shrinks matching stacks in slot order until n items are
                    // taken, which may span several stacks.
                    for (int i = 0; i < sp.m_150109_().m_6643_() && remain > 0; i++) {
                        ItemStack st = sp.m_150109_().m_8020_(i);
                        if (st.m_150930_(item)) {
                            int take = Math.min(remain, st.m_41613_());
                            st.m_41774_(take);
                            remain -= take;
                        }
                    }
                    // The bonus part is floored apart from the base. Example: material 3 at 8
                    // coins, n 10 and an exchange_bonus of 0.25 give 80 + floor(20.0) = 100.
                    int gained = rate * n + (int) Math.floor(rate * n * HextechEvents.effect(data, "exchange_bonus"));
                    data.addCoins(gained);
                    sp.m_5661_(Component.m_237110_("message.cyvalix.exchange_gem", n, gained), true);
                } else {
                    // 金币 → 材料0（花 n×单价 得 n 个；背包放不下的部分退回金币）
                    if (m.material != 0) return;
                    // Buying only produces material 0, and coins for all n are taken up front. No
                    // discount or exchange bonus applies in this direction.
                    if (!data.deductCoins(rate * n)) {
                        sp.m_5661_(Component.m_237110_("message.cyvalix.coins_not_enough", rate * n), true);
                        return;
                    }
                    int placed = 0;
                    // Items are added one at a time, and the loop stops at the first m_36356_ call
                    // that returns false. Example: n 5 at 64 each with room for 3 refunds 128
                    // coins and reports 3 placed for 192.
                    for (int i = 0; i < n; i++) {
                        if (sp.m_36356_(new ItemStack(Items.f_42616_))) placed++;
                        else break;
                    }
                    if (placed < n) {
                        data.addCoins(rate * (n - placed));
                        sp.m_5661_(Component.m_237110_("message.cyvalix.exchange_coin_partial", placed, rate * placed), true);
                    } else {
                        sp.m_5661_(Component.m_237110_("message.cyvalix.exchange_coin", n, rate * n), true);
                    }
                }
                // This sync covers both item directions; the EMC branch syncs and returns before
                // reaching it.
                HextechEvents.sync(sp);
            });
            ctx.get().setPacketHandled(true);
        }
    }

    // ============================================================
    // S2C
    // ============================================================

    public static class S2COpenRoll {
        /**
         * These copy the server's RollOffer flags and tier so the client knows which kind of
         * choice it is showing.
         */
        public boolean forge, equip;   // equip=true 为装备选择
        public int tier;
        public List<String> options = new ArrayList<>();
        /**
         * Must hold at least one entry per option, because encode reads it by option index.
         */
        public List<String> rarities = new ArrayList<>();
        public List<String> icons = new ArrayList<>();   // 与 options 对位的图标（仅装备选择填写）
        public int rerollCost;
        public boolean canReroll;
        public int pityGold, pityPrismatic;   // 当前保底进度
        public static void encode(S2COpenRoll m, FriendlyByteBuf b) {
            // Options, rarities and icons go out as one interleaved triple per option, after a
            // single count.
            b.writeBoolean(m.forge); b.writeBoolean(m.equip); b.writeInt(m.tier); b.writeInt(m.options.size());
            for (int i = 0; i < m.options.size(); i++) {
                b.m_130070_(m.options.get(i)); b.m_130070_(m.rarities.get(i));
                b.m_130070_(i < m.icons.size() ? m.icons.get(i) : "◆");   // 没有图标时写 ◆
            }
            b.writeInt(m.rerollCost); b.writeBoolean(m.canReroll); b.writeInt(m.pityGold); b.writeInt(m.pityPrismatic);
        }
        public static S2COpenRoll decode(FriendlyByteBuf b) {
            S2COpenRoll m = new S2COpenRoll();
            m.forge = b.readBoolean(); m.equip = b.readBoolean(); m.tier = b.readInt();
            int n = b.readInt();
            // Decode always adds an icon, so on the client the three lists have equal length even
            // when the server filled no icons.
            for (int i = 0; i < n; i++) { m.options.add(b.m_130277_()); m.rarities.add(b.m_130277_()); m.icons.add(b.m_130277_()); }
            m.rerollCost = b.readInt();
            m.canReroll = b.readBoolean();
            m.pityGold = b.readInt(); m.pityPrismatic = b.readInt();
            return m;
        }
        public static void handle(S2COpenRoll m, Supplier<NetworkEvent.Context> ctx) {
            // The client handler runs only on the client dist through DistExecutor; every S2C
            // handler in this class uses the same pattern.
            ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientPacketHandler.openRoll(m)));
            ctx.get().setPacketHandled(true);
        }
    }

    /** 客户端请求切换服务器端游戏规则（专用服务器上仅 OP）。 */
    public static class C2SSetGameRule {
        public int ruleIndex;   // HexGameRules.KEYS 的下标
        public boolean value;
        public static void encode(C2SSetGameRule m, FriendlyByteBuf b) { b.writeInt(m.ruleIndex); b.writeBoolean(m.value); }
        public static C2SSetGameRule decode(FriendlyByteBuf b) { C2SSetGameRule m = new C2SSetGameRule(); m.ruleIndex = b.readInt(); m.value = b.readBoolean(); return m; }
        public static void handle(C2SSetGameRule m, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                ServerPlayer sp = ctx.get().getSender();
                if (sp == null) return;
                // An index outside HexGameRules.KEYS is dropped.
                if (m.ruleIndex < 0 || m.ruleIndex >= HexGameRules.KEYS.length) return;
                // 服务器端鉴权：专用服务器上只有权限等级 2 以上的玩家可改游戏规则
                if (sp.f_8924_.m_6982_() && !sp.m_20310_(2)) {
                    // Reached only when m_6982_() is true and m_20310_(2) is false. When m_6982_()
                    // is false, the rule changes without this permission test.
                    Cyvalix.LOGGER.info("[Cyvalix] 拒绝玩家 {} 修改服务器游戏规则（非 OP）", sp.m_7755_().getString());
                    return;
                }
                // The following cast to GameRules.BooleanValue requires every KEYS entry to be a
                // boolean rule; any other kind would throw ClassCastException.
                var key = HexGameRules.KEYS[m.ruleIndex];
                var rules = sp.f_8924_.m_129900_();
                ((GameRules.BooleanValue) rules.m_46170_(key)).m_46246_(m.value, sp.f_8924_);
                sp.m_5661_(Component.m_237110_("message.cyvalix.gamerule_set",
                        Component.m_237115_("gamerule." + key.m_46328_()),
                        Component.m_237115_(m.value ? "message.cyvalix.on" : "message.cyvalix.off")), true);
                HextechEvents.sync(sp);   // 重同步让客户端 UI 立刻显示新值
            });
            ctx.get().setPacketHandled(true);
        }
    }

    /**
     * A snapshot of one player's state plus server-computed prices and settings, built by of on
     * the server and handed to ClientPacketHandler.syncData on the client.
     */
    public static class S2CSyncData {
        public int coins, forgesUsed, maxForges;
        public int pityGold, pityPrismatic;   // 保底计数
        public boolean keepHexes, keepForges, keepEquips, keepCoins;   // 服务器当前的四项游戏规则
        public List<PlayerData.HexEntry> hexes = new ArrayList<>();
        public List<PlayerData.ForgeEntry> forges = new ArrayList<>();
        public List<PlayerData.EquipEntry> equipment = new ArrayList<>();   // 只读副本
        public Map<String, Double> attrs = new HashMap<>();
        public List<PlayerData.StackEntry> stacks = new ArrayList<>();   // 服务端叠层（上限已换算，供UI显示）
        // 动态费用（已折扣），客户端 UI 直接读取展示
        public int rerollCost;
        public int[] forgeCosts = new int[3];   // 0=basic 1=gold 2=prismatic
        public int equipGoldCost, equipPrismaticCost;   // 装备金 / 棱彩档价格（已折扣）
        public int worldDrawCost;   // 世界海克斯抽取的真实经验消耗
        public int occSlots, hexLimit;   // 海克斯已占槽位 / 槽位上限（Integer.MAX_VALUE=无限）
        public int permStackCap;         // 恒定效果叠加上限（生效值）
        // 敌人难度
        public boolean enemyEnabled;        // 是否启用敌人难度
        public int enemyHexCount;           // 敌人海克斯数量
        public int enemyForgeCount;         // 敌人锻刃数量
        public int drawToEnemy, forgeToEnemy;   // 当前进度计数
        public int enemyHexNeed, enemyForgeNeed;   // 触发间隔
        public int enemyHexXpCost, enemyForgeXpCost;   // 主动购买敌人效果的真实经验
        public int enemyHexCoinCost, enemyForgeCoinCost;   // 主动购买敌人效果的金币（已折扣）
        public String enemyHexSummary = "", enemyForgeSummary = "";   // id:count 聚合编码，供 UI 展示

        public static S2CSyncData of(PlayerData d, ServerPlayer sp) {
            S2CSyncData m = new S2CSyncData();
            // maxForges is the raw MAX_FORGES value, so zero or less reaches the client as the
            // no-limit marker used by the forge handlers.
            m.coins = d.getCoins(); m.forgesUsed = d.getForgesUsed(); m.maxForges = HexConfig.MAX_FORGES.get();
            m.pityGold = d.getPityGold(); m.pityPrismatic = d.getPityPrismatic();
            {   // 服务器的游戏规则
                var rules = sp.f_8924_.m_129900_();
                m.keepHexes   = rules.m_46207_(HexGameRules.KEEP_HEXES);
                m.keepForges  = rules.m_46207_(HexGameRules.KEEP_FORGES);
                m.keepEquips  = rules.m_46207_(HexGameRules.KEEP_EQUIPS);
                m.keepCoins   = rules.m_46207_(HexGameRules.KEEP_COINS);
            }
            // 深拷贝，避免与玩家数据共用对象
            m.hexes.addAll(d.getHexes().stream().map(h -> {
                PlayerData.HexEntry ne = new PlayerData.HexEntry(h.id, h.level);
                ne.stacks = h.stacks; ne.hurtStacks = h.hurtStacks;
                return ne;
            }).toList());
            m.forges.addAll(d.getForges().stream().map(f -> {
                PlayerData.ForgeEntry nf = new PlayerData.ForgeEntry(f.stat, f.level);
                nf.stacks = f.stacks; nf.tier = f.tier;
                return nf;
            }).toList());
            m.equipment.addAll(d.getEquipment().stream().map(e -> {
                PlayerData.EquipEntry ne = new PlayerData.EquipEntry(e.id, e.level);
                ne.stacks = e.stacks;
                return ne;
            }).toList());
            m.attrs.putAll(PlayerData.computeAttrs(sp));   // ← 服务端算好，客户端直接读显示
            // 有上限的叠层按 stackCapMultiplier 放大；恒定层（cap<=0）取永久叠加上限
            double stackCapMult = HextechEvents.stackCapMultiplier(d, sp.m_284548_());
            m.stacks.clear();
            // Each stack entry is copied and its cap rewritten. A cap of 0 or less takes
            // permanentStackCapFor, and a positive cap is multiplied. Example: cap 10 with a
            // multiplier of 1.5 is sent as 15. The value is copied unchanged.
            for (PlayerData.StackEntry s : d.getStacksForBonus()) {
                PlayerData.StackEntry ns = new PlayerData.StackEntry(s.key, s.cap, s.combat, s.decayDelay, s.decayRate);
                ns.value = s.value;
                ns.cap = s.cap <= 0 ? HextechEvents.permanentStackCapFor(d, sp.m_284548_()) : s.cap * stackCapMult;
                m.stacks.add(ns);
            }
            // ★ 动态费用（已折扣），客户端 UI 读这些展示
            m.rerollCost = discounted(d, HexConfig.REROLL_COST.get());
            m.forgeCosts[0] = discounted(d, HexConfig.FORGE_BASIC_PRICE.get());
            m.forgeCosts[1] = discounted(d, HexConfig.FORGE_GOLD_PRICE.get());
            m.forgeCosts[2] = discounted(d, HexConfig.FORGE_PRISMATIC_PRICE.get());
            m.equipGoldCost = discounted(d, HexConfig.EQUIP_GOLD_COST.get());
            m.equipPrismaticCost = discounted(d, HexConfig.EQUIP_PRISMATIC_COST.get());
            m.worldDrawCost = worldDrawCost(sp);
            m.occSlots = d.occupiedSlots(); m.hexLimit = d.hexSlotLimit();
            // permStackCap prefers a positive PERMANENT_STACK_CAP, while the per-entry caps above
            // always use permanentStackCapFor, so the two can differ when the config value is set.
            int pCap = HexConfig.PERMANENT_STACK_CAP.get();
            if (pCap > 0) {   // 配置大于 0 时使用配置值
                m.permStackCap = pCap;
            } else {          // 否则取自动上限
                m.permStackCap = HextechEvents.permanentStackCapFor(d, sp.m_284548_());
            }
            // 敌人难度（按玩家独立计数）
            m.enemyEnabled = HexConfig.ENABLE_ENEMY_DIFFICULTY.get();
            m.enemyHexCount = d.getEnemyHexes().size();
            m.enemyForgeCount = d.getEnemyForges().size();
            // ★ id:count 聚合编码（重复 id 合并计数），供 UI 展示
            m.enemyHexSummary = summarizeEnemyList(d.getEnemyHexes());
            m.enemyForgeSummary = summarizeEnemyList(d.getEnemyForges());
            m.drawToEnemy = d.getDrawToEnemy();
            m.forgeToEnemy = d.getForgeToEnemy();
            m.enemyHexNeed = HexConfig.ENEMY_HEX_PER_DRAWS.get();
            m.enemyForgeNeed = HexConfig.ENEMY_FORGE_PER_FORGES.get();
            m.enemyHexXpCost = HexConfig.ENEMY_HEX_XP_COST.get();
            m.enemyHexCoinCost = discounted(d, HexConfig.ENEMY_HEX_COIN_COST.get());
            m.enemyForgeXpCost = HexConfig.ENEMY_FORGE_XP_COST.get();
            m.enemyForgeCoinCost = discounted(d, HexConfig.ENEMY_FORGE_COIN_COST.get());
            return m;
        }

        /** 把敌人 id 列表聚合成 "id:count|id:count" 编码（重复 id 合并）。 */
        private static String summarizeEnemyList(List<String> list) {
            // The LinkedHashMap keeps ids in order of first appearance while merge counts repeats;
            // null and empty ids are skipped. Example: a, b, a and an empty id give a:2|b:1. An
            // empty list gives an empty string.
            LinkedHashMap<String, Integer> map = new LinkedHashMap<>();
            for (String s : list) {
                if (s == null || s.isEmpty()) continue;
                map.merge(s, 1, Integer::sum);
            }
            StringBuilder sb = new StringBuilder();
            for (var e : map.entrySet()) {
                if (sb.length() > 0) sb.append('|');
                sb.append(e.getKey()).append(':').append(e.getValue());
            }
            return sb.toString();
        }
        /**
         * The order of writes here defines the wire format, and decode must read in exactly this
         * order; adding a field means changing both methods.
         */
        public static void encode(S2CSyncData m, FriendlyByteBuf b) {
            b.writeInt(m.coins); b.writeInt(m.forgesUsed); b.writeInt(m.maxForges);
            b.writeInt(m.pityGold); b.writeInt(m.pityPrismatic);
            b.writeBoolean(m.keepHexes); b.writeBoolean(m.keepForges); b.writeBoolean(m.keepEquips); b.writeBoolean(m.keepCoins);
            b.writeInt(m.hexes.size());
            // Each list is prefixed by its size, and each entry is written field by field. attrs
            // goes out in HashMap iteration order, which does not matter because decode puts the
            // pairs back into a map.
            for (var h : m.hexes) { b.m_130070_(h.id); b.writeInt(h.level); b.writeInt(h.stacks); b.writeInt(h.hurtStacks); }
            b.writeInt(m.forges.size());
            for (var f : m.forges) { b.m_130070_(f.stat); b.writeInt(f.level); b.writeInt(f.stacks); b.writeInt(f.tier); }
            b.writeInt(m.equipment.size());
            for (var e : m.equipment) { b.m_130070_(e.id); b.writeInt(e.level); b.writeInt(e.stacks); }
            b.writeInt(m.attrs.size());
            for (var a : m.attrs.entrySet()) { b.m_130070_(a.getKey()); b.writeDouble(a.getValue()); }
            b.writeInt(m.stacks.size());
            // Stack entries carry value before cap on the wire. The StackEntry constructor takes
            // cap, so decode sets value after construction.
            for (var s : m.stacks) { b.m_130070_(s.key); b.writeDouble(s.value); b.writeDouble(s.cap); b.writeBoolean(s.combat); b.writeInt(s.decayDelay); b.writeDouble(s.decayRate); }
            // 动态费用
            b.writeInt(m.rerollCost);
            for (int i = 0; i < 3; i++) b.writeInt(m.forgeCosts[i]);
            b.writeInt(m.equipGoldCost); b.writeInt(m.equipPrismaticCost);
            b.writeInt(m.worldDrawCost);
            b.writeInt(m.occSlots); b.writeInt(m.hexLimit); b.writeInt(m.permStackCap);
            // 敌人难度
            b.writeBoolean(m.enemyEnabled);
            b.writeInt(m.enemyHexCount); b.writeInt(m.enemyForgeCount);
            b.writeInt(m.drawToEnemy); b.writeInt(m.forgeToEnemy);
            b.writeInt(m.enemyHexNeed); b.writeInt(m.enemyForgeNeed);
            b.writeInt(m.enemyHexXpCost); b.writeInt(m.enemyHexCoinCost);
            b.writeInt(m.enemyForgeXpCost); b.writeInt(m.enemyForgeCoinCost);
            // Both summaries are written and read with the same 8192 length limit.
            b.m_130072_(m.enemyHexSummary, 8192); b.m_130072_(m.enemyForgeSummary, 8192);
        }
        public static S2CSyncData decode(FriendlyByteBuf b) {
            S2CSyncData m = new S2CSyncData();
            m.coins = b.readInt(); m.forgesUsed = b.readInt(); m.maxForges = b.readInt();
            m.pityGold = b.readInt(); m.pityPrismatic = b.readInt();
            m.keepHexes = b.readBoolean(); m.keepForges = b.readBoolean(); m.keepEquips = b.readBoolean(); m.keepCoins = b.readBoolean();
            int hn = b.readInt();
            // Java evaluates constructor arguments left to right, so the id string is read before
            // the level int, matching the write order.
            for (int i = 0; i < hn; i++) { var h = new PlayerData.HexEntry(b.m_130277_(), b.readInt()); h.stacks = b.readInt(); h.hurtStacks = b.readInt(); m.hexes.add(h); }
            int fn = b.readInt();
            for (int i = 0; i < fn; i++) { var f = new PlayerData.ForgeEntry(b.m_130277_(), b.readInt()); f.stacks = b.readInt(); f.tier = b.readInt(); m.forges.add(f); }
            int en = b.readInt();
            for (int i = 0; i < en; i++) { var e = new PlayerData.EquipEntry(b.m_130277_(), b.readInt()); e.stacks = b.readInt(); m.equipment.add(e); }
            int an = b.readInt();
            for (int i = 0; i < an; i++) m.attrs.put(b.m_130277_(), b.readDouble());
            int sn = b.readInt();
            for (int i = 0; i < sn; i++) { String sk = b.m_130277_(); double sv = b.readDouble(), sc = b.readDouble(); boolean cb = b.readBoolean(); int dd = b.readInt(); double dr = b.readDouble(); var s = new PlayerData.StackEntry(sk, sc, cb, dd, dr); s.value = sv; m.stacks.add(s); }
            // 动态费用
            m.rerollCost = b.readInt();
            for (int i = 0; i < 3; i++) m.forgeCosts[i] = b.readInt();
            m.equipGoldCost = b.readInt(); m.equipPrismaticCost = b.readInt();
            m.worldDrawCost = b.readInt();
            m.occSlots = b.readInt(); m.hexLimit = b.readInt(); m.permStackCap = b.readInt();
            // 敌人难度
            m.enemyEnabled = b.readBoolean();
            m.enemyHexCount = b.readInt(); m.enemyForgeCount = b.readInt();
            m.drawToEnemy = b.readInt(); m.forgeToEnemy = b.readInt();
            m.enemyHexNeed = b.readInt(); m.enemyForgeNeed = b.readInt();
            m.enemyHexXpCost = b.readInt(); m.enemyHexCoinCost = b.readInt();
            m.enemyForgeXpCost = b.readInt(); m.enemyForgeCoinCost = b.readInt();
            m.enemyHexSummary = b.m_130136_(8192); m.enemyForgeSummary = b.m_130136_(8192);
            return m;
        }
        public static void handle(S2CSyncData m, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientPacketHandler.syncData(m)));
            ctx.get().setPacketHandled(true);
        }
    }

    /** 服务端构造抽选界面数据发送。 */
    private static void sendOpenRoll(ServerPlayer sp, PlayerData.RollOffer offer) {
        // Builds the roll screen message from the stored offer; canReroll is the inverse of the
        // offer's rerolled flag.
        S2COpenRoll msg = new S2COpenRoll();
        msg.forge = offer.forge;
        msg.equip = offer.equip;
        msg.tier = offer.tier;
        msg.canReroll = !offer.rerolled;
        var d = ModCapabilities.get(sp);
        // Without PlayerData, the undiscounted price is shown and both pity counters stay 0.
        msg.rerollCost = d != null ? discounted(d, HexConfig.REROLL_COST.get()) : HexConfig.REROLL_COST.get();
        if (d != null) { msg.pityGold = d.getPityGold(); msg.pityPrismatic = d.getPityPrismatic(); }
        // The option list is copied, so later changes to the offer, such as a reroll clearing it,
        // do not alter this message.
        msg.options = new ArrayList<>(offer.options);
        // One rarity key is added per option: forge for forge offers, the equipment rarity or gold
        // for equipment, and the hex rarity or silver for hexes. Icons are added only for
        // equipment, and encode fills the rest with ◆.
        for (String id : offer.options) {
            if (offer.forge) {
                msg.rarities.add("forge");  // 锻造选项统一标为 forge
            } else if (offer.equip) {
                var ed = HextechRegistry.getEquip(id);
                msg.rarities.add(ed != null ? ed.rarity.key : "gold");
                msg.icons.add(ed != null && ed.icon != null ? ed.icon : "◆");
            } else {
                msg.rarities.add(HextechRegistry.get(id) != null ? HextechRegistry.get(id).rarity.key : "silver");
            }
        }
        PacketHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp), msg);
    }

    // ============================================================
    // 世界海克斯（服务端权威，全服共享）
    // ============================================================

    /** S2C 同步激活的世界海克斯列表 + 抽取费用。 */
    public static class S2CSyncWorldHexes {
        public List<String> active = new ArrayList<>();
        public int maxPerCategory;
        public int drawXp;     // 抽取耗真实经验
        public int cancelCoin; // 取消耗硬币
        /**
         * Reads WorldHexData and the cost multiplier from the server's m_129783_() level, so every
         * recipient of one broadcast gets the same state.
         */
        public static S2CSyncWorldHexes of(MinecraftServer server) {
            S2CSyncWorldHexes m = new S2CSyncWorldHexes();
            WorldHexData wh = WorldHexData.get(server.m_129783_());
            m.active.addAll(wh.active);
            m.maxPerCategory = HexConfig.WORLD_MAX_PER_CATEGORY.get();
            m.cancelCoin = HexConfig.WORLD_CANCEL_COIN.get();
            // drawXp repeats the worldDrawCost formula, including its floor of 1, but uses this
            // level instead of a player's.
            m.drawXp = Math.max(1, (int) Math.round(HexConfig.WORLD_DRAW_XP.get()
                    * (1.0 + WorldHexEvents.drawCostMult(server.m_129783_()))));
            return m;
        }
        public static void encode(S2CSyncWorldHexes m, FriendlyByteBuf b) {
            b.writeInt(m.active.size());
            for (String id : m.active) b.m_130070_(id);
            b.writeInt(m.maxPerCategory); b.writeInt(m.drawXp); b.writeInt(m.cancelCoin);
        }
        public static S2CSyncWorldHexes decode(FriendlyByteBuf b) {
            S2CSyncWorldHexes m = new S2CSyncWorldHexes();
            int n = b.readInt();
            for (int i = 0; i < n; i++) m.active.add(b.m_130277_());
            m.maxPerCategory = b.readInt(); m.drawXp = b.readInt(); m.cancelCoin = b.readInt();
            return m;
        }
        public static void handle(S2CSyncWorldHexes m, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientPacketHandler.syncWorldHexes(m)));
            ctx.get().setPacketHandled(true);
        }
    }

    /** C2S 请求抽取世界海克斯：服务端按 WORLD_DRAW_XP 耗真实经验，抽取候选发回。 */
    public static class C2SRequestWorldDraw {
        public static void encode(C2SRequestWorldDraw m, FriendlyByteBuf b) {}
        public static C2SRequestWorldDraw decode(FriendlyByteBuf b) { return new C2SRequestWorldDraw(); }
        public static void handle(C2SRequestWorldDraw m, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                ServerPlayer sp = ctx.get().getSender();
                if (sp == null) return;
                // The sender's level must be a ServerLevel, because WorldHexData.get and
                // drawCostMult are given one.
                Level level = sp.m_9236_();
                if (!(level instanceof ServerLevel sl)) return;
                if (!HexConfig.WORLD_ENABLED.get()) { sp.m_5661_(Component.m_237115_("message.cyvalix.world_disabled"), true); return; }
                var data = ModCapabilities.get(sp);
                if (data == null) return;
                // 先校验可抽空间（避免无效状态下仍收取经验）
                WorldHexData wh0 = WorldHexData.get(sl);
                // This roll is thrown away; it only proves that some option exists, and an empty
                // result stops the request before any experience is taken.
                List<String> preCheck = WorldHexRegistry.rollOptions(wh0.active);
                if (preCheck.isEmpty()) { sp.m_5661_(Component.m_237115_("message.cyvalix.world_all_owned"), true); return; }
                // 真实经验费用（含 drawCostMult 倍率）
                int cost = Math.max(1, (int) Math.round(HexConfig.WORLD_DRAW_XP.get()
                        * (1.0 + WorldHexEvents.drawCostMult(sl))));
                if (realTotalXp(sp) < cost) {
                    sp.m_5661_(Component.m_237110_("message.cyvalix.xp_not_enough", cost), true);
                    return;
                }
                sp.m_6756_(-cost);
                // 抽取候选
                WorldHexData wh = WorldHexData.get(sl);
                List<String> opts = WorldHexRegistry.rollOptions(wh.active);
                for (String oid : opts) HexPickStats.offered("world", oid);
                HexPickStats.round(false, false);
                data.setWorldDrawOptions(opts);
                sendWorldDrawOptions(sp, opts);
            });
            ctx.get().setPacketHandled(true);
        }
    }

    /** S2C 抽到的世界海克斯候选（供玩家选一个激活）。 */
    public static class S2CWorldDrawOptions {
        /**
         * The ids stored as the player's world draw options. C2SConfirmWorldHex refers back to
         * them by index, so the client must keep this order.
         */
        public List<String> options = new ArrayList<>();
        public int drawXp;
        public static void encode(S2CWorldDrawOptions m, FriendlyByteBuf b) {
            b.writeInt(m.options.size()); for (String id : m.options) b.m_130070_(id);
            b.writeInt(m.drawXp);
        }
        public static S2CWorldDrawOptions decode(FriendlyByteBuf b) {
            S2CWorldDrawOptions m = new S2CWorldDrawOptions();
            int n = b.readInt(); for (int i = 0; i < n; i++) m.options.add(b.m_130277_());
            m.drawXp = b.readInt(); return m;
        }
        public static void handle(S2CWorldDrawOptions m, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientPacketHandler.worldDrawOptions(m)));
            ctx.get().setPacketHandled(true);
        }
    }

    /** C2S 玩家选择要激活的世界海克斯。 */
    public static class C2SConfirmWorldHex {
        /**
         * Index into the world draw options stored on the server for this player.
         */
        public int index;
        public static void encode(C2SConfirmWorldHex m, FriendlyByteBuf b) { b.writeInt(m.index); }
        public static C2SConfirmWorldHex decode(FriendlyByteBuf b) { C2SConfirmWorldHex m = new C2SConfirmWorldHex(); m.index = b.readInt(); return m; }
        public static void handle(C2SConfirmWorldHex m, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                ServerPlayer sp = ctx.get().getSender();
                if (sp == null) return;
                Level level = sp.m_9236_();
                if (!(level instanceof ServerLevel sl)) return;
                var data = ModCapabilities.get(sp);
                if (data == null) return;
                List<String> opts = data.getWorldDrawOptions();
                // Without stored options, or with an index outside them, the request ends with
                // nothing changed.
                if (opts == null || m.index < 0 || m.index >= opts.size()) return;
                String pick = opts.get(m.index);
                HexPickStats.picked("world", pick);
                HexPickStats.round(false, false);
                WorldHexDefinition def = WorldHexRegistry.get(pick);
                WorldHexData wh = WorldHexData.get(sl);
                // The stored options are cleared before the definition, duplicate and category
                // checks, so a refused pick still ends the draw and the experience stays spent.
                data.setWorldDrawOptions(null);
                if (def == null) return;
                if (wh.active.contains(pick)) { sp.m_5661_(Component.m_237115_("message.cyvalix.world_duplicate"), true); return; }
                // 同品类上限（0=不限），全服共享
                int max = HexConfig.WORLD_MAX_PER_CATEGORY.get();
                if (max > 0) {
                    // Counts active ids whose definition has the picked category, skipping ids
                    // with no registered definition. Example: with a max of 2 and two active hexes
                    // of that category, the pick is refused.
                    long inCat = wh.active.stream().map(WorldHexRegistry::get)
                            .filter(d -> d != null && d.category.equals(def.category)).count();
                    if (inCat >= max) { sp.m_5661_(Component.m_237110_("message.cyvalix.world_category_full", max), true); return; }
                }
                wh.active.add(pick);
                // m_77762_ follows each change to active, both here and in C2SCancelWorldHex.
                // refreshLevel then recomputes the effects and broadcastWorldHexes pushes the list
                // to each player in the server's list.
                wh.m_77762_();
                WorldHexEvents.refreshLevel(sl);  // 立刻重算世界海克斯效果
                broadcastWorldHexes(sp.f_8924_);
                sp.m_5661_(Component.m_237110_("message.cyvalix.world_activated",
                        Component.m_237115_("cyvalix.worldhex." + pick + ".name")), true);
            });
            ctx.get().setPacketHandled(true);
        }
    }

    /** C2S 玩家主动取消某个已激活的世界海克斯（消耗 WORLD_CANCEL_COIN 硬币）。 */
    public static class C2SCancelWorldHex {
        public String id;
        public static void encode(C2SCancelWorldHex m, FriendlyByteBuf b) { b.m_130070_(m.id); }
        public static C2SCancelWorldHex decode(FriendlyByteBuf b) { C2SCancelWorldHex m = new C2SCancelWorldHex(); m.id = b.m_130277_(); return m; }
        public static void handle(C2SCancelWorldHex m, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                ServerPlayer sp = ctx.get().getSender();
                if (sp == null) return;
                Level level = sp.m_9236_();
                if (!(level instanceof ServerLevel sl)) return;
                // The id must be both registered and currently active, otherwise no coins are
                // taken.
                if (!WorldHexRegistry.exists(m.id)) return;
                WorldHexData wh = WorldHexData.get(sl);
                if (!wh.active.contains(m.id)) return;
                var data = ModCapabilities.get(sp);
                if (data == null) return;
                // WORLD_CANCEL_COIN is charged as configured, without discounted.
                int cost = HexConfig.WORLD_CANCEL_COIN.get();
                if (!data.deductCoins(cost)) { sp.m_5661_(Component.m_237110_("message.cyvalix.coins_not_enough", cost), true); return; }
                wh.active.remove(m.id);
                wh.m_77762_();
                WorldHexEvents.refreshLevel(sl);
                broadcastWorldHexes(sp.f_8924_);
                sp.m_5661_(Component.m_237110_("message.cyvalix.world_cancelled",
                        Component.m_237115_("cyvalix.worldhex." + m.id + ".name"), cost), true);
                // broadcastWorldHexes has already synced each listed player, so this call repeats
                // the sync for the player who cancelled.
                HextechEvents.sync(sp);
            });
            ctx.get().setPacketHandled(true);
        }
    }

    /**
     * Sends the rolled options along with drawXp from worldDrawCost, so the screen shows the price
     * of the next draw under the current multiplier.
     */
    private static void sendWorldDrawOptions(ServerPlayer sp, List<String> opts) {
        S2CWorldDrawOptions msg = new S2CWorldDrawOptions();
        msg.options = new ArrayList<>(opts);
        msg.drawXp = worldDrawCost(sp);
        PacketHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp), msg);
    }

    /** 服务端构建 + 广播世界海克斯状态（给所有在线玩家）。 */
    public static void broadcastWorldHexes(MinecraftServer server) {
        // A single message object is built once and sent to each listed player. Each send is
        // followed by a per-player HextechEvents.sync, because world effects can change what each
        // player's screen shows.
        S2CSyncWorldHexes msg = S2CSyncWorldHexes.of(server);
        // 向每位在线玩家发送同一份状态
        for (ServerPlayer sp : server.m_6846_().m_11314_()) {
            PacketHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp), msg);
            HextechEvents.sync(sp);   // 同时刷新海克斯 UI (包含世界海克斯常驻 buff 的变化)
        }
    }

    // ============================================================
    // 增量数据刷新（S2C）
    // 通知客户端哪块数据有变化，由 module 标识。
    // ============================================================
    public static class S2CDataRefresh {
        public String module;
        /**
         * Carries only a module string naming what changed; decode rebuilds the message through
         * of.
         */
        public static S2CDataRefresh of(String module) { S2CDataRefresh m = new S2CDataRefresh(); m.module = module; return m; }
        public static void encode(S2CDataRefresh m, FriendlyByteBuf b) { b.m_130070_(m.module); }
        public static S2CDataRefresh decode(FriendlyByteBuf b) { return of(b.m_130277_()); }
        public static void handle(S2CDataRefresh m, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                    () -> () -> ClientPacketHandler.refreshData(m.module)));
            ctx.get().setPacketHandled(true);
        }
        public static void sendTo(ServerPlayer sp, String module) {
            PacketHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp), of(module));
        }
    }

    // ============================================================
    // 海克斯定义同步（S2C）
    // 把全部 海克斯+装备 定义推给客户端，客户端按 id 缓存。
    // ============================================================
    public static class S2CSyncRegistry {
        public Map<String, HextechDefinition> hexes = new LinkedHashMap<>();
        public Map<String, HextechDefinition> equips = new LinkedHashMap<>();
        /**
         * Definitions are keyed by id in a LinkedHashMap, so the iteration order of all() and
         * allEquips() is kept on the wire. A repeated id keeps its first position but takes the
         * later definition.
         */
        public static S2CSyncRegistry of() {
            S2CSyncRegistry m = new S2CSyncRegistry();
            for (HextechDefinition d : HextechRegistry.all())       m.hexes.put(d.id, d);
            for (HextechDefinition d : HextechRegistry.allEquips())  m.equips.put(d.id, d);
            return m;
        }
        public static void encode(S2CSyncRegistry m, FriendlyByteBuf b) {
            b.writeInt(m.hexes.size()); for (var e : m.hexes.entrySet()) writeDef(b, e.getKey(), e.getValue());
            b.writeInt(m.equips.size()); for (var e : m.equips.entrySet()) writeDef(b, e.getKey(), e.getValue());
        }
        private static void writeDef(FriendlyByteBuf b, String id, HextechDefinition d) {
            // Null strings are written as empty strings, and readDef turns empty strings back into
            // null, so the client cannot tell an empty string from null.
            b.m_130070_(id); b.m_130070_(d.rarity.key);
            b.m_130070_(d.event == null ? "" : d.event);      // null 写为空串
            b.m_130070_(d.source == null ? "" : d.source);
            b.m_130070_(d.icon == null ? "" : d.icon);
            b.writeInt(d.sell);                               // 卖价
            // stackTags：null 时只写数量 0
            if (d.stackTags == null) { b.writeInt(0); return; }
            // A null tag list writes a count of 0, and readDef returns null for a count of 0, so
            // an empty list also arrives as null.
            b.writeInt(d.stackTags.size());
            for (String t : d.stackTags) b.m_130070_(t);
        }
        public static S2CSyncRegistry decode(FriendlyByteBuf b) {
            S2CSyncRegistry m = new S2CSyncRegistry();
            int hn = b.readInt();
            for (int i = 0; i < hn; i++) { HextechDefinition d = readDef(b); if (d != null) m.hexes.put(d.id, d); }
            int en = b.readInt();
            for (int i = 0; i < en; i++) { HextechDefinition d = readDef(b); if (d != null) m.equips.put(d.id, d); }
            return m;
        }
        private static HextechDefinition readDef(FriendlyByteBuf b) {
            // Any exception while reading gives null, and decode skips null results.
            try {
                // Every field is read before the rarity is checked, so a definition with an
                // unknown rarity key is still fully consumed and the next record starts in the
                // right place.
                String id = b.m_130277_(); HextechRarity rarity = HextechRarity.byKey(b.m_130277_());
                String event = b.m_130277_(); String source = b.m_130277_(); String icon = b.m_130277_();
                int sell = b.readInt();
                int tn = b.readInt(); List<String> tags = null;
                if (tn > 0) { tags = new ArrayList<>(tn); for (int i = 0; i < tn; i++) tags.add(b.m_130277_()); }
                if (rarity == null) return null;
                // Fields that are not on the wire are rebuilt as the constant 1 and nulls.
                return new HextechDefinition(id, rarity, 1, null, event.isEmpty() ? null : event,
                        icon.isEmpty() ? null : icon, sell, source.isEmpty() ? null : source, null, tags);
            } catch (Exception e) { return null; }
        }
        public static void handle(S2CSyncRegistry m, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                    () -> () -> ClientPacketHandler.syncRegistry(m)));
            ctx.get().setPacketHandled(true);
        }
        public static void sendTo(ServerPlayer sp) {
            PacketHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp), of());
        }
    }

    // ============================================================
    // 服务端提示消息 → 客户端
    // json: 序列化的 Component；type: 提示类型
    // ============================================================
    public static class S2CTipMessage {
        public String json;
        public int type;
        public static S2CTipMessage of(Component c, int type) {
            // The Component is serialized to a string with Component.Serializer and travels with
            // the type as one string and one int.
            S2CTipMessage m = new S2CTipMessage(); m.json = Component.Serializer.m_130703_(c); m.type = type; return m;
        }
        public static void encode(S2CTipMessage m, FriendlyByteBuf b) { b.m_130070_(m.json); b.writeInt(m.type); }
        public static S2CTipMessage decode(FriendlyByteBuf b) {
            S2CTipMessage m = new S2CTipMessage(); m.json = b.m_130277_(); m.type = b.readInt(); return m;
        }
        public static void handle(S2CTipMessage m, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                    () -> () -> ClientPacketHandler.tip(m)));
            ctx.get().setPacketHandled(true);
        }
        public static void sendTo(ServerPlayer sp, Component c, int type) {
            // 节流：同一玩家 500ms 内连续发送的相同提示只发第一条；type=2 的提示不节流。
            try {  // 节流非关键路径：任何异常都跳过节流，照常发送
                // Throttling is keyed on the player's UUID and the plain text of the component.
                // Type 2 bypasses the check and leaves both maps untouched.
                if (HexConfig.PERF_TIP_THROTTLE.get() && type != 2) {
                    UUID uid = sp.m_20148_(); String text = c.getString(); long now = System.currentTimeMillis();
                    Long last = LAST_SEND.get(uid);
                    // Only sends update the stored time, so dropped repeats do not extend the
                    // window. Example: the same text at 0 ms is sent, at 300 ms is dropped, and at
                    // 600 ms is sent because 600 − 0 ≥ 500. A different text is sent at once and
                    // becomes the new reference.
                    if (last != null && now - last < 500 && text.equals(LAST_TEXT.get(uid))) return;
                    LAST_SEND.put(uid, now); LAST_TEXT.put(uid, text);
                }
            } catch (Throwable ignored) { /* 节流失效则照常发 */ }
            PacketHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp), of(c, type));
        }
        /**
         * These two concurrent maps hold, per player UUID, the time and text of the last throttled
         * tip that was sent.
         */
        private static final Map<UUID, Long> LAST_SEND = new ConcurrentHashMap<>();
        private static final Map<UUID, String> LAST_TEXT = new ConcurrentHashMap<>();
    }
}
