/*
 * Counts how often each id of each offer kind is offered and picked, along with round, cancel and
 * reroll totals, and formats these counts as text reports. Every public method synchronizes on the
 * class, so the four maps and three counters are read and written under one lock. Callers record
 * events with offered, picked and round, query them through coldest, hottest, summary or distinct,
 * and clear everything with reset.
 */
package com.cyvalix.hextech;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class HexPickStats {
    /**
     * Each value is a two-slot array: index 0 counts offers and index 1 counts picks for that id.
     */
    private static final Map<String, int[]> HEX = new HashMap<>();
    private static final Map<String, int[]> FORGE = new HashMap<>();
    private static final Map<String, int[]> EQUIP = new HashMap<>();
    private static final Map<String, int[]> WORLD = new HashMap<>();

    private static long rounds, cancels, rerolls;

    private HexPickStats() {}

    /**
     * Any kind other than "forge", "equip" or "world" falls through to HEX, including "hex" and
     * unknown strings; a null kind makes the string switch throw.
     */
    private static Map<String, int[]> map(String kind) {
        return switch (kind) {
            case "forge" -> FORGE;
            case "equip" -> EQUIP;
            case "world" -> WORLD;
            default -> HEX;
        };
    }

    public static synchronized void offered(String kind, String id) {
        if (id == null || id.isEmpty()) return;
        // computeIfAbsent creates a zeroed pair the first time an id is seen, so an id that is
        // picked but never offered still gets an entry with 0 offers.
        map(kind).computeIfAbsent(id, k -> new int[2])[0]++;
    }

    public static synchronized void picked(String kind, String id) {
        if (id == null || id.isEmpty()) return;
        map(kind).computeIfAbsent(id, k -> new int[2])[1]++;
    }

    public static synchronized void round(boolean cancelled, boolean reroll) {
        rounds++;
        if (cancelled) cancels++;
        if (reroll) rerolls++;
    }

    public static synchronized double rate(Map.Entry<String, int[]> e) {
        int[] a = e.getValue();
        // An id with no offers returns 0.0 instead of dividing by zero; for example, 3 picks out
        // of 12 offers gives 0.25.
        return a[0] <= 0 ? 0.0 : (double) a[1] / a[0];
    }

    public static synchronized List<String> coldest(String kind, int minOff, int limit) {
        List<Map.Entry<String, int[]>> list = new ArrayList<>(map(kind).entrySet());
        // Drops ids offered fewer than minOff times, so rarely seen ids are left out of the
        // ranking.
        list.removeIf(e -> e.getValue()[0] < minOff);
        list.sort(Comparator.comparingDouble(HexPickStats::rate));
        List<String> out = new ArrayList<>();
        for (Map.Entry<String, int[]> e : list) {
            if (out.size() >= limit) break;
            // Each line holds the id, then picks/offers, then a percentage, for example "foo  3/12
            // 25.0%"; String.format uses the default locale for the decimal mark.
            out.add(e.getKey() + "  " + e.getValue()[1] + "/" + e.getValue()[0]
                    + "  " + String.format("%.1f%%", rate(e) * 100.0));
        }
        return out;
    }

    public static synchronized List<String> hottest(String kind, int minOff, int limit) {
        List<Map.Entry<String, int[]>> list = new ArrayList<>(map(kind).entrySet());
        list.removeIf(e -> e.getValue()[0] < minOff);
        // Uses the same filter and line format as coldest but sorts by descending pick rate.
        list.sort(Comparator.comparingDouble(HexPickStats::rate).reversed());
        List<String> out = new ArrayList<>();
        for (Map.Entry<String, int[]> e : list) {
            if (out.size() >= limit) break;
            out.add(e.getKey() + "  " + e.getValue()[1] + "/" + e.getValue()[0]
                    + "  " + String.format("%.1f%%", rate(e) * 100.0));
        }
        return out;
    }

    public static synchronized String summary() {
        StringBuilder sb = new StringBuilder();
        sb.append("rounds=").append(rounds)
                .append("  cancels=").append(cancels)
                .append("  rerolls=").append(rerolls)
                .append("  |");
        // Each kind's totals are sums over all of its ids, appended as picks/offers in the fixed
        // order hex, forge, equip, world.
        for (String k : new String[]{"hex", "forge", "equip", "world"}) {
            int off = 0, pic = 0;
            for (int[] a : map(k).values()) {
                off += a[0];
                pic += a[1];
            }
            sb.append("  ").append(k).append("=").append(pic).append("/").append(off);
        }
        return sb.toString();
    }

    public static synchronized int distinct(String kind) {
        return map(kind).size();
    }

    public static synchronized void reset() {
        HEX.clear();
        FORGE.clear();
        EQUIP.clear();
        WORLD.clear();
        rounds = 0;
        cancels = 0;
        rerolls = 0;
    }
}
