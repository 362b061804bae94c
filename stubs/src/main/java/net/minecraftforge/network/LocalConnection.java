// Stand-in for the connection between the client and the integrated server (Forge's network layer), written for the launcher.
package net.minecraftforge.network;

import java.util.ArrayDeque;
import java.util.Deque;

import com.mojang.logging.LogUtils;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.simple.SimpleChannel;

import org.slf4j.Logger;

/**
 * The single-player connection. Sending encodes at once and queues the bytes; flush() delivers
 * them (decoding and running the handlers on the receiving side) until nothing is left, so the
 * host calls it after each tick or input, as the game's main loops would pick packets up.
 */
public class LocalConnection {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final int MAX_DELIVERIES_PER_FLUSH = 100_000;

    private record Packet(SimpleChannel channel, NetworkDirection direction, FriendlyByteBuf data) {
    }

    private static final Deque<Packet> QUEUE = new ArrayDeque<>();
    private static ServerPlayer player;

    /**
     * Connects the client as this server player, after checking every channel's versions.
     * Call again with the new player object after a respawn.
     */
    public static void connect(ServerPlayer serverPlayer) {
        for (SimpleChannel channel : NetworkRegistry.channels()) {
            if (!channel.versionsMatch()) {
                throw new IllegalStateException("Channel " + channel.getName() + " refused the connection: version mismatch");
            }
        }
        player = serverPlayer;
    }

    public static void disconnect() {
        player = null;
        QUEUE.clear();
    }

    public static boolean isConnected() {
        return player != null;
    }

    public static ServerPlayer player() {
        return player;
    }

    public static void toServer(SimpleChannel channel, FriendlyByteBuf data) {
        if (player == null) throw new IllegalStateException("The client is not connected to a server");
        QUEUE.add(new Packet(channel, NetworkDirection.PLAY_TO_SERVER, data));
    }

    public static void toClients(SimpleChannel channel, PacketDistributor.PacketTarget target, FriendlyByteBuf data) {
        if (player == null) return;
        for (ServerPlayer p : target.players()) {
            if (p != null && (p == player || p.m_20148_().equals(player.m_20148_()))) {
                QUEUE.add(new Packet(channel, NetworkDirection.PLAY_TO_CLIENT, data));
                return;
            }
        }
    }

    /** The number of packets waiting to be delivered. */
    public static int pending() {
        return QUEUE.size();
    }

    /** Delivers queued packets, including those sent by their handlers, until none is left; returns how many. */
    public static int flush() {
        int delivered = 0;
        while (!QUEUE.isEmpty()) {
            if (++delivered > MAX_DELIVERIES_PER_FLUSH) throw new IllegalStateException("Packets keep answering each other; stopped after " + MAX_DELIVERIES_PER_FLUSH);
            Packet p = QUEUE.poll();
            ServerPlayer sender = p.direction() == NetworkDirection.PLAY_TO_SERVER ? player : null;
            if (p.direction() == NetworkDirection.PLAY_TO_SERVER && sender == null) continue;
            try {
                p.channel().receive(p.data(), new NetworkEvent.Context(p.direction(), sender));
            } catch (RuntimeException e) {
                LOGGER.error("Error handling packet on channel {} ({})", p.channel().getName(), p.direction(), e);
            }
        }
        return delivered;
    }
}
