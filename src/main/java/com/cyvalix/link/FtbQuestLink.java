/*
 * Hooks the FTB Quests quest-completed event and pays extra rewards to each online member of the
 * team. For each player it sums the levels of their hex_quest_ hexes and totals five effect values
 * from those hexes' event strings. It then turns these into coins, experience points, random gifts
 * and a chance of bonus items, and sends tip messages. init must run once to register the
 * listener. The handler keeps no state between completions and reads the config values each time.
 */
package com.cyvalix.link;

import com.cyvalix.capability.ModCapabilities;
import com.cyvalix.capability.PlayerData;
import com.cyvalix.config.HexConfig;
import com.cyvalix.event.HextechEvents;
import com.cyvalix.hextech.HextechDefinition;
import com.cyvalix.hextech.HextechRegistry;
import com.cyvalix.network.Packets;
import com.mojang.logging.LogUtils;

import dev.architectury.event.EventResult;
import dev.ftb.mods.ftbquests.events.ObjectCompletedEvent;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * FTB Quests 联动：任务完成时，按玩家持有的 hex_quest_* 海克斯等级及其效果
 * （bounty / coin_bonus / xp_bonus / random_loot / loot_bonus）结算额外奖励。
 */
public final class FtbQuestLink {

    /**
     * Guards init so the listener is registered only once, however many times init is called.
     */
    private static boolean registered = false;

    private FtbQuestLink() {}

    public static void init() {
        if (registered) return;
        registered = true;
        ObjectCompletedEvent.QUEST.register(FtbQuestLink::onQuestCompleted);
        LogUtils.getLogger().info("[Cyvalix] FTB Quests 真联动已挂载：任务完成按 quest 海克斯等级结算额外奖励");
    }

    /**
     * Always returns pass, so other listeners and the quest's normal rewards still run. Each
     * member is settled on their own from their own hexes.
     */
    private static dev.architectury.event.EventResult onQuestCompleted(ObjectCompletedEvent.QuestEvent ev) {
        for (ServerPlayer sp : ev.getOnlineMembers()) {
            if (sp == null || sp.m_9236_().f_46443_) continue;
            PlayerData data = ModCapabilities.get(sp);
            if (data == null) continue;
            // 玩家持有的海克斯 quest 等级总和 = 完成任务的"基础奖励强度"
            int level = 0;
            double bounty = 0, coin = 0, xp = 0, loot = 0, lootBonus = 0;
            for (PlayerData.HexEntry e : data.getHexes()) {
                // Only hexes whose id has the hex_quest_ prefix count, and each adds its entry
                // level to the reward strength.
                if (!e.id.startsWith("hex_quest_")) continue;
                HextechDefinition def = HextechRegistry.get(e.id);
                // A hex with no registry definition, or with no event string, adds neither level
                // nor bonuses.
                if (def == null || def.event == null) continue;
                level += e.level;
                // The event string is a comma-separated list of key:value tokens, and each value
                // is scaled by the entry level. For example, bounty:5 on a level 2 entry adds 10
                // to bounty.
                for (String token : def.event.split(",")) {
                    int ci = token.indexOf(':');
                    // Skips tokens with no colon, or with the colon first and so an empty key. A
                    // value that fails to parse is dropped by the catch below, and an unknown key
                    // matches no case.
                    if (ci <= 0) continue;
                    try {
                        double v = Double.parseDouble(token.substring(ci + 1));
                        switch (token.substring(0, ci)) {
                            case "bounty"      -> bounty   += v * e.level;
                            case "coin_bonus"  -> coin     += v * e.level;
                            case "xp_bonus"    -> xp       += v * e.level;
                            case "random_loot" -> loot     += v * e.level;
                            case "loot_bonus"  -> lootBonus+= v * e.level;
                        }
                    } catch (Exception ignored) {}
                }
            }
            // Players with no quest hexes get nothing, not even the flat bounty.
            if (level <= 0) continue;
            // Coin and xp bonuses are capped at +200%, and bounty is added flat after the
            // multiplier. For example, base 10, level 3 and coin 0.5 gives 10*3*1.5=45, plus
            // bounty, floored (1e-9 keeps an exact product such as 20*5*1.15 from flooring one short).
            int coins = (int) Math.floor(HexConfig.QUEST_REWARD_BASE_COINS.get() * level * (1.0 + Math.min(2.0, coin)) + bounty + 1e-9);
            // Works like the coin formula but has no flat term.
            int xpPts = (int) Math.floor(HexConfig.QUEST_REWARD_BASE_XP.get() * level * (1.0 + Math.min(2.0, xp)) + 1e-9);
            if (coins > 0) data.addCoins(coins);
            if (xpPts > 0) sp.m_6756_(xpPts);
            // The random-loot total is passed on as is, with no cap here.
            if (loot > 0) HextechEvents.giftToRandom(sp, loot);
            // lootBonus is the chance of a drop, capped at 1.0, so a total of 1.0 or more always
            // drops.
            if (lootBonus > 0 && sp.m_217043_().m_188501_() < (float) Math.min(1.0, lootBonus)) {
                // The bound of 2 gives 0 or 1, so the stack holds 1 or 2 items. The same count is
                // shown in the tip.
                int n = 1 + sp.m_217043_().m_188503_(2);
                sp.m_5552_(new ItemStack(Items.f_42616_, n), 0.5F);
                Packets.S2CTipMessage.sendTo(sp, Component.m_237110_("message.cyvalix.quest_loot_bonus", new Object[]{n}), 0);
            }
            // The reward tip is only sent when coins or experience were actually given.
            if (coins > 0 || xpPts > 0) {
                Packets.S2CTipMessage.sendTo(sp, Component.m_237110_("message.cyvalix.quest_reward", new Object[]{coins, xpPts}), 0);
            }
        }
        return dev.architectury.event.EventResult.pass();
    }
}
