/*
 * Rolls the choices a player is offered: three hex ids from a rarity chosen with pity counters,
 * three distinct weighted forge ids, or a single forge id. Each hex roll also updates the player's
 * two pity counters in PlayerData, so every call to rollHexOptions either advances or resets them.
 * All the randomness comes from one shared Random.
 */
package com.cyvalix.hextech;

import com.cyvalix.capability.PlayerData;
import com.cyvalix.config.HexConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class HextechRoller {

    private static final Random RANDOM = new Random();

    public static List<String> rollHexOptions(PlayerData data) { return rollHexOptions(data, 0); }

    public static List<String> rollHexOptions(PlayerData data, int theme) {
        HextechRarity rarity = rollRarity(data);

        List<String> result = new ArrayList<>(3);
        // Copies the registry pool so that removing drawn ids leaves the registry untouched and no
        // id is drawn twice.
        List<String> pool = new ArrayList<>(HextechRegistry.pool(rarity, theme));
        while (result.size() < 3 && !pool.isEmpty()) {
            result.add(pool.remove(RANDOM.nextInt(pool.size())));
        }

        // If the rolled rarity has fewer than three ids, the result is topped up from silver and
        // then gold, skipping the rarity already used; for example, a prismatic roll with two ids
        // takes its third from silver. removeAll prevents duplicates across pools.
        for (HextechRarity lower : new HextechRarity[]{HextechRarity.SILVER, HextechRarity.GOLD}) {
            if (result.size() >= 3) break;
            if (lower == rarity) continue;
            List<String> fill = new ArrayList<>(HextechRegistry.pool(lower, theme));
            fill.removeAll(result);
            while (result.size() < 3 && !fill.isEmpty()) {
                result.add(fill.remove(RANDOM.nextInt(fill.size())));
            }
        }

        return result;
    }

    private static HextechRarity rollRarity(PlayerData data) {
        int wSilver = HexConfig.WEIGHT_SILVER.get();
        int wGold = HexConfig.WEIGHT_GOLD.get();
        int wPrism = HexConfig.WEIGHT_PRISMATIC.get();
        int pityG = HexConfig.PITY_GOLD.get();
        int pityP = HexConfig.PITY_PRISMATIC.get();

        // Pity forces the rarity on the roll that reaches the threshold: with PITY_PRISMATIC at 10
        // and a counter of 9, this roll is prismatic. A threshold of 0 or less turns pity off, and
        // prismatic pity takes precedence over gold pity.
        boolean forcePrism = pityP > 0 && data.getPityPrismatic() >= pityP - 1;
        boolean forceGold = pityG > 0 && data.getPityGold() >= pityG - 1 && !forcePrism;

        HextechRarity result;
        if (forcePrism) result = HextechRarity.PRISMATIC;
        else if (forceGold) result = HextechRarity.GOLD;
        else {
            // Prismatic, gold and silver share one range in that order; weights of 70/25/5 give a
            // total of 100, so rolls 0–4 are prismatic, 5–29 gold and 30–99 silver. Math.max keeps
            // nextInt off zero, and when all weights are zero the roll always comes out silver.
            int total = Math.max(1, wSilver + wGold + wPrism);
            int roll = RANDOM.nextInt(total);
            if (roll < wPrism) result = HextechRarity.PRISMATIC;
            else if (roll < wPrism + wGold) result = HextechRarity.GOLD;
            else result = HextechRarity.SILVER;
        }

        // A gold or prismatic result resets gold pity, only a prismatic result resets prismatic
        // pity, and otherwise each counter goes up by one.
        data.setPityGold(result == HextechRarity.GOLD || result == HextechRarity.PRISMATIC ? 0 : data.getPityGold() + 1);
        data.setPityPrismatic(result == HextechRarity.PRISMATIC ? 0 : data.getPityPrismatic() + 1);
        return result;
    }

    public static List<String> rollForgeOptions(int tier) {
        List<String> all = new ArrayList<>(HextechRegistry.forgePool(tier));
        List<String> result = new ArrayList<>(3);
        while (result.size() < 3 && !all.isEmpty()) {
            String pick = weightedForgePick(all, tier);
            if (pick == null) break;
            // Removing each pick before the next weighted draw keeps the three options distinct.
            all.remove(pick);
            result.add(pick);
        }
        return result;
    }

    public static String rollForgeOne(int tier) {
        List<String> all = new ArrayList<>(HextechRegistry.forgePool(tier));
        // slot_boost is never returned as a single pick, and "atk" is returned when the tier's
        // pool is empty.
        all.remove("slot_boost");
        String pick = weightedForgePick(all, tier);
        return pick == null ? "atk" : pick;
    }

    private static String weightedForgePick(List<String> pool, int tier) {
        if (pool.isEmpty()) return null;
        int total = 0;
        // Each weight is raised to at least 1, so zero or negative weights still get a chance and
        // the total stays positive; with weights 3, 1 and 0 the total is 5, and a roll of 3 lands
        // on the second id.
        for (String s : pool) total += Math.max(1, HextechRegistry.forgeWeight(tier, s));
        int roll = RANDOM.nextInt(total);
        for (String s : pool) {
            roll -= Math.max(1, HextechRegistry.forgeWeight(tier, s));
            if (roll < 0) return s;
        }
        return pool.get(pool.size() - 1);
    }
}
