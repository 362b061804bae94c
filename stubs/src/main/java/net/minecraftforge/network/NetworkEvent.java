// Stand-in for Forge 47's net.minecraftforge.network.NetworkEvent, written from this mod's calls.
package net.minecraftforge.network;

import java.util.concurrent.CompletableFuture;

import com.mojang.logging.LogUtils;

import net.minecraft.server.level.ServerPlayer;

import org.slf4j.Logger;

public class NetworkEvent {
    private static final Logger LOGGER = LogUtils.getLogger();

    public static class Context {
        private final NetworkDirection direction;
        private final ServerPlayer sender;
        private boolean packetHandled;

        Context(NetworkDirection direction, ServerPlayer sender) {
            this.direction = direction;
            this.sender = sender;
        }

        public NetworkDirection getDirection() {
            return direction;
        }

        /** The player who sent the packet, or null on the client side. */
        public ServerPlayer getSender() {
            return sender;
        }

        /**
         * Runs the work on the receiving side's main thread. Packets are handled while the host
         * drains the connection on that thread, so the work runs at once; a failure is logged.
         */
        public CompletableFuture<Void> enqueueWork(Runnable runnable) {
            try {
                runnable.run();
                return CompletableFuture.completedFuture(null);
            } catch (Throwable t) {
                LOGGER.error("Error executing task on {}", direction.getReceptionSide(), t);
                return CompletableFuture.failedFuture(t);
            }
        }

        public void setPacketHandled(boolean packetHandled) {
            this.packetHandled = packetHandled;
        }

        public boolean getPacketHandled() {
            return packetHandled;
        }
    }
}
