/*
 * Times server ticks and per-player ticks with System.nanoTime, keeping for each a pending start
 * stamp, a count, a running total and the largest duration. Callers bracket work with a start call
 * and then the matching end call. The synchronized readers report the figures in milliseconds
 * until reset clears them.
 */
package com.cyvalix.util;

/**
 * 轻量 tick 耗时探针。
 *
 * 只用 System.nanoTime 测量，用 start/end 包住 server tick 和 player tick，
 * 累计次数、总耗时和最大耗时，可读出均值/最大值。
 */
public final class TickProfiler {
    private TickProfiler() {}

    private static long serverStartNs;
    private static long serverTotalNs;
    private static long serverMaxNs;
    private static long serverTicks;

    private static long playerStartNs;
    private static long playerTotalNs;
    private static long playerMaxNs;
    private static long playerTicks;

    // ── Server tick ──────────────────────────────────────────────────
    public static void serverStart() { serverStartNs = System.nanoTime(); }
    public static void serverEnd() {
        long start = serverStartNs;
        // A zero stamp means no start is pending, so an end without a start, or a second end, is
        // ignored instead of counting a bogus interval.
        if (start == 0L) return;
        serverStartNs = 0L;
        long dt = System.nanoTime() - start;
        serverTicks++;
        serverTotalNs += dt;
        // Starting at 1_000_000 ns and ending at 3_500_000 ns gives dt 2_500_000, which replaces
        // the max only if it exceeds 2.5 ms.
        if (dt > serverMaxNs) serverMaxNs = dt;
    }

    // ── Per-player tick ──────────────────────────────────────────────
    public static void playerStart() { playerStartNs = System.nanoTime(); }
    public static void playerEnd() {
        long start = playerStartNs;
        if (start == 0L) return;
        playerStartNs = 0L;
        long dt = System.nanoTime() - start;
        playerTicks++;
        playerTotalNs += dt;
        if (dt > playerMaxNs) playerMaxNs = dt;
    }

    // ── 读出 ─────────────────────────────────────────────────────────
    private static double ms(long ns) { return ns / 1_000_000.0; }

    public static synchronized String summary() {
        // Zero ticks yields 0 instead of dividing by zero; 10 ms total over 4 ticks prints
        // avg=2.50ms.
        double sAvg = serverTicks == 0 ? 0 : ms(serverTotalNs) / serverTicks;
        double pAvg = playerTicks == 0 ? 0 : ms(playerTotalNs) / playerTicks;
        return String.format(
            "serverTick avg=%.2fms max=%.2fms n=%d | playerTick avg=%.3fms max=%.3fms n=%d",
            sAvg, ms(serverMaxNs), serverTicks, pAvg, ms(playerMaxNs), playerTicks);
    }

    /**
     * The comparison is strictly greater than, and the max persists, so a single spike keeps this
     * returning true until reset.
     */
    public static synchronized boolean serverSpiked(double thresholdMs) {
        return ms(serverMaxNs) > thresholdMs;
    }

    public static synchronized boolean playerSpiked(double thresholdMs) {
        return ms(playerMaxNs) > thresholdMs;
    }

    public static synchronized void reset() {
        serverStartNs = 0L; serverTotalNs = 0L; serverMaxNs = 0L; serverTicks = 0L;
        playerStartNs = 0L; playerTotalNs = 0L; playerMaxNs = 0L; playerTicks = 0L;
    }
}
