/*
 * Registers the hexworkshop command tree, whose branches change a player's coins, print or reset
 * the TickProfiler and HexPickStats counters, show or wipe a player's PlayerData, and start
 * reloads. Each branch that targets a player fetches PlayerData through ModCapabilities and stops
 * with result 0 when there is none. Branches that change data call HextechEvents.sync afterwards
 * so the client receives the new values. Reload branches end by calling broadcastRefresh, which
 * sends a Packets.S2CDataRefresh naming a module to each player in the server's player list.
 */
package com.cyvalix.command;

import com.cyvalix.capability.ModCapabilities;
import com.cyvalix.capability.PlayerData;
import com.cyvalix.dlc.DlcManager;
import com.cyvalix.event.HextechEvents;
import com.cyvalix.hextech.HexPickStats;
import com.cyvalix.network.Packets;
import com.cyvalix.util.TickProfiler;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;


import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * /hexworkshop command tree.
 */
public class HexCommand {

    /* Sends a data-refresh signal for the given module to every online player
     * so the client re-derives its cached data. */
    private static void broadcastRefresh(final CommandSourceStack ctx, final String module) {
        // The module string reaches each player unchanged; callers pass either "all" or a name
        // already filtered by the reload switch below.
        for (final ServerPlayer p : ctx.m_81377_().m_6846_().m_11314_()) {
            Packets.S2CDataRefresh.sendTo(p, module);
        }
    }

    /**
     * Builds the whole tree in one register call on the dispatcher supplied by
     * RegisterCommandsEvent. Every branch hangs off the hexworkshop literal, so each one inherits
     * the root's requires check with argument 2.
     */
    @SubscribeEvent
    public static void onRegister(final RegisterCommandsEvent event) {
        final CommandDispatcher<CommandSourceStack> d = event.getDispatcher();
        d.register(Commands.m_82127_("hexworkshop")
                .requires(src -> src.m_6761_(2))
                .then(Commands.m_82127_("coins")
                        .then(Commands.m_82127_("add")
                                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                        .then(Commands.m_82129_("amount", IntegerArgumentType.integer(0))
                                                .executes(ctx -> {
                                                    // IntegerArgumentType.integer(0) rejects negative
                                                    // amounts before this lambda runs, so add is never
                                                    // handed a value below 0.
                                                    final ServerPlayer p = EntityArgument.m_91474_(ctx, "player");
                                                    final PlayerData data = ModCapabilities.get(p);
                                                    // A player without the capability gives result 0 and
                                                    // no feedback message, and nothing is changed.
                                                    if (data == null) return 0;
                                                    data.addCoins(IntegerArgumentType.getInteger(ctx, "amount"));
                                                    // sync runs after the change, so the client receives
                                                    // the updated balance rather than the old one.
                                                    HextechEvents.sync(p);
                                                    ctx.getSource().m_288197_(() -> Component.m_237110_(
                                                            "message.cyvalix.coins_add",
                                                            p.m_7755_(),
                                                            IntegerArgumentType.getInteger(ctx, "amount")), true);
                                                    return 1;
                                                }))))
                        .then(Commands.m_82127_("set")
                                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                        .then(Commands.m_82129_("amount", IntegerArgumentType.integer(0))
                                                .executes(ctx -> {
                                                    // Same flow as the add branch, except the amount
                                                    // goes to setCoins instead of addCoins.
                                                    final ServerPlayer p = EntityArgument.m_91474_(ctx, "player");
                                                    final PlayerData data = ModCapabilities.get(p);
                                                    if (data == null) return 0;
                                                    data.setCoins(IntegerArgumentType.getInteger(ctx, "amount"));
                                                    HextechEvents.sync(p);
                                                    ctx.getSource().m_288197_(() -> Component.m_237110_(
                                                            "message.cyvalix.coins_add",
                                                            p.m_7755_(),
                                                            IntegerArgumentType.getInteger(ctx, "amount")), true);
                                                    return 1;
                                                })))))
                .then(Commands.m_82127_("tickstats")
                        .executes(ctx -> {
                            // The summary is read once, before the spike checks, and the feedback
                            // text is built from that single snapshot.
                            final String s = TickProfiler.summary();
                            // The two thresholds go to separate checks, and either one passing is
                            // enough. For example, a false server check with a true player check
                            // still appends [SPIKE].
                            final boolean spike = TickProfiler.serverSpiked(50.0)
                                    || TickProfiler.playerSpiked(5.0);
                            ctx.getSource().m_288197_(() -> Component.m_237113_(
                                    "Cyvalix tickstats  " + s + (spike ? "  [SPIKE]" : "  [OK]")), false);
                            return 1;
                        })
                        .then(Commands.m_82127_("reset")
                                .executes(ctx -> {
                                    // Resets only the profiler counters. The change is echoed with
                                    // the same flag the mutating branches use.
                                    TickProfiler.reset();
                                    ctx.getSource().m_288197_(() -> Component.m_237113_(
                                            "Cyvalix: tickstats reset"), true);
                                    return 1;
                                })))
                .then(Commands.m_82127_("pickstats")
                        .executes(ctx -> {
                            ctx.getSource().m_288197_(() -> Component.m_237113_(
                                    "Cyvalix pickstats  " + HexPickStats.summary()), false);
                            // The four category keys are walked in this fixed order. k and n are
                            // effectively final on each pass, which lets the feedback suppliers
                            // capture them.
                            for (final String k : new String[] {"hex", "forge", "equip", "world"}) {
                                final int n = HexPickStats.distinct(k);
                                ctx.getSource().m_288197_(() -> Component.m_237113_(
                                        "[" + k + "] distinct=" + n + "  coldest:"), false);
                                // Each entry from coldest(k, 0, 8) is printed as its own line,
                                // indented by two spaces, under that category's header. An empty
                                // result leaves only the header line.
                                for (final String line : HexPickStats.coldest(k, 0, 8)) {
                                    ctx.getSource().m_288197_(() -> Component.m_237113_("  " + line), false);
                                }
                            }
                            return 1;
                        })
                        .then(Commands.m_82127_("reset")
                                .executes(ctx -> {
                                    // Clears the pick statistics for every category at once. There
                                    // is no per-key reset.
                                    HexPickStats.reset();
                                    ctx.getSource().m_288197_(() -> Component.m_237113_(
                                            "Cyvalix: pickstats reset"), true);
                                    return 1;
                                })))
                .then(Commands.m_82127_("view")
                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                .executes(ctx -> {
                                    // Read-only branch: it changes nothing and does not call sync.
                                    final ServerPlayer p = EntityArgument.m_91474_(ctx, "player");
                                    final PlayerData data = ModCapabilities.get(p);
                                    if (data == null) return 0;
                                    // Coins, getForgesUsed and the size of getHexes go into one
                                    // line. For example, 40 coins, 1 forge and 3 hexes print as
                                    // coins=40 forges=1/3hexes.
                                    ctx.getSource().m_288197_(() -> Component.m_237113_(
                                            "Cyvalix [" + p.m_7755_().getString() + "] coins="
                                                    + data.getCoins() + " forges=" + data.getForgesUsed()
                                                    + "/" + data.getHexes().size() + "hexes"), true);
                                    return 1;
                                })))
                .then(Commands.m_82127_("clear")
                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                .executes(ctx -> {
                                    final ServerPlayer p = EntityArgument.m_91474_(ctx, "player");
                                    final PlayerData data = ModCapabilities.get(p);
                                    if (data == null) return 0;
                                    // clearAll comes first, so applyModifiers works from the
                                    // emptied data. sync then sends that cleared state to the
                                    // client.
                                    data.clearAll();
                                    data.applyModifiers(p);
                                    HextechEvents.sync(p);
                                    ctx.getSource().m_288197_(() -> Component.m_237113_(
                                            "Cyvalix: cleared " + p.m_7755_().getString()), true);
                                    return 1;
                                })))
                .then(Commands.m_82127_("reload")
                        .executes(ctx -> {
                            // Runs the same reload call as the module branch below. Clients are
                            // then told to refresh "all".
                            ctx.getSource().m_81377_().m_129861_(ctx.getSource().m_81377_().m_129891_().m_10523_());
                            broadcastRefresh(ctx.getSource(), "all");
                            ctx.getSource().m_288197_(() -> Component.m_237115_("message.cyvalix.reloaded"), true);
                            return 1;
                        })
                        // Reload for a named module; unknown names fall back to "all".
                        .then(Commands.m_82129_("module", StringArgumentType.word())
                                .executes(ctx -> {
                                    final String module = StringArgumentType.getString(ctx, "module");
                                    // Only the five listed names are kept as they are. For
                                    // example, "forging" stays "forging", while "hex" or "Hexes"
                                    // becomes "all".
                                    final String m = switch (module) {
                                        case "hexes", "forging", "equipment", "world", "dlc" -> module;
                                        default -> "all";
                                    };
                                    // The dlc case returns early and never reaches the reload call
                                    // below.
                                    if ("dlc".equals(m)) {
                                        // DLC packs are reloaded by the DlcManager, without a resource reload.
                                        DlcManager.reloadDlc();
                                        // The broadcast names "all" rather than "dlc", so clients
                                        // refresh every module after a DLC reload.
                                        broadcastRefresh(ctx.getSource(), "all");
                                        ctx.getSource().m_288197_(() -> Component.m_237113_(
                                                "Cyvalix: reloaded module [dlc]"), true);
                                        return 1;
                                    }
                                    // Any other module runs a full resource reload, then refreshes clients for that module.
                                    ctx.getSource().m_81377_().m_129861_(ctx.getSource().m_81377_().m_129891_().m_10523_());
                                    // m is either one of the four remaining module names or "all",
                                    // so a mistyped module still reloads and refreshes everything
                                    // instead of failing.
                                    broadcastRefresh(ctx.getSource(), m);
                                    ctx.getSource().m_288197_(() -> Component.m_237113_(
                                            "Cyvalix: reloaded module [" + m + "]"), true);
                                    return 1;
                                }))));
    }
}
