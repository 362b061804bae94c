package com.cyvalix.event;

import com.cyvalix.util.TickProfiler;

import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Feeds the {@link TickProfiler}: times server ticks and player ticks
 * independently, at the earliest/latest point in the event bus so the
 * measurement brackets the other listeners' work that tick.
 */
public final class TickProfilerEvents {

    /**
     * Only the static handlers are used, so no instance is ever needed.
     */
    private TickProfilerEvents() {
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void serverStart(TickEvent.ServerTickEvent e) {
        // Tick events fire once per phase, so timing starts only on START; HIGHEST priority runs
        // this before other listeners.
        if (e.phase == TickEvent.Phase.START) {
            TickProfiler.serverStart();
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void serverEnd(TickEvent.ServerTickEvent e) {
        if (e.phase == TickEvent.Phase.END) {
            TickProfiler.serverEnd();
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void playerStart(TickEvent.PlayerTickEvent e) {
        // This fires once per player per tick, so playerStart and playerEnd pair up for each
        // player in turn.
        if (e.phase != TickEvent.Phase.START) {
            return;
        }
        // Server-side players only — ignore the client mirror.
        if (e.player.m_9236_().f_46443_) {
            return;
        }
        TickProfiler.playerStart();
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void playerEnd(TickEvent.PlayerTickEvent e) {
        if (e.phase != TickEvent.Phase.END) {
            return;
        }
        // This must match the client filter in playerStart, or the profiler would get an end
        // without a start.
        if (e.player.m_9236_().f_46443_) {
            return;
        }
        TickProfiler.playerEnd();
    }
}
