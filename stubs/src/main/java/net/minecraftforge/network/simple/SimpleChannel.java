// Stand-in for Forge 47's net.minecraftforge.network.simple.SimpleChannel, written from this mod's calls.
package net.minecraftforge.network.simple;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import com.mojang.logging.LogUtils;

import io.netty.buffer.Unpooled;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.LocalConnection;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

import org.slf4j.Logger;

/** Messages are written as an index byte followed by the message's own encoding, as Forge's indexed codec does. */
public class SimpleChannel {
    private static final Logger LOGGER = LogUtils.getLogger();

    private record MessageType<M>(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder,
                                  Function<FriendlyByteBuf, M> decoder,
                                  BiConsumer<M, Supplier<NetworkEvent.Context>> handler,
                                  Optional<NetworkDirection> direction) {
    }

    private final ResourceLocation name;
    private final Supplier<String> version;
    private final Predicate<String> clientAcceptedVersions;
    private final Predicate<String> serverAcceptedVersions;
    private final Map<Integer, MessageType<?>> byIndex = new HashMap<>();
    private final Map<Class<?>, MessageType<?>> byClass = new HashMap<>();

    public SimpleChannel(ResourceLocation name, Supplier<String> version, Predicate<String> clientAcceptedVersions,
                         Predicate<String> serverAcceptedVersions) {
        this.name = name;
        this.version = version;
        this.clientAcceptedVersions = clientAcceptedVersions;
        this.serverAcceptedVersions = serverAcceptedVersions;
    }

    public ResourceLocation getName() {
        return name;
    }

    /** Whether a client and a server that both run this channel accept each other's version. */
    public boolean versionsMatch() {
        // This tests the channel's own version against both predicates at once, while Forge tests
        // the version announced by the other side during the login handshake.
        String v = version.get();
        return clientAcceptedVersions.test(v) && serverAcceptedVersions.test(v);
    }

    public <M> void registerMessage(int index, Class<M> messageType, BiConsumer<M, FriendlyByteBuf> encoder,
                                    Function<FriendlyByteBuf, M> decoder,
                                    BiConsumer<M, Supplier<NetworkEvent.Context>> messageConsumer,
                                    Optional<NetworkDirection> networkDirection) {
        if (index < 0 || index > 255) throw new IllegalArgumentException("Invalid message index " + index);
        if (byIndex.containsKey(index)) throw new IllegalArgumentException("Message index " + index + " is already registered on " + name);
        MessageType<M> type = new MessageType<>(index, messageType, encoder, decoder, messageConsumer, networkDirection);
        byIndex.put(index, type);
        byClass.put(messageType, type);
    }

    public <M> void sendToServer(M message) {
        // The encoded bytes wait in LocalConnection's queue and reach a handler only when
        // LocalConnection.flush runs, while Forge writes the packet to the client's network
        // connection.
        LocalConnection.toServer(this, encode(message));
    }

    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        // The packet is dropped without notice when no client is connected or the target is not
        // the connected player, while Forge sends it to each targeted player's connection.
        LocalConnection.toClients(this, target, encode(message));
    }

    @SuppressWarnings("unchecked")
    private <M> FriendlyByteBuf encode(M message) {
        MessageType<M> type = (MessageType<M>) byClass.get(message.getClass());
        if (type == null) {
            LOGGER.error("Received invalid message {} on channel {}", message.getClass().getName(), name);
            throw new IllegalArgumentException("Invalid message " + message.getClass().getName());
        }
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        buf.writeByte(type.index());
        type.encoder().accept(message, buf);
        return buf;
    }

    /** Decodes a packet that arrived on this channel and runs its handler with the context. */
    public void receive(FriendlyByteBuf buf, NetworkEvent.Context context) {
        int index = buf.readByte() & 0xFF;
        MessageType<?> type = byIndex.get(index);
        if (type == null) {
            LOGGER.error("Received invalid discriminator byte {} on channel {}", index, name);
            return;
        }
        handle(type, buf, context);
    }

    private <M> void handle(MessageType<M> type, FriendlyByteBuf buf, NetworkEvent.Context context) {
        if (type.direction().isPresent() && type.direction().get() != context.getDirection()) {
            LOGGER.error("Received invalid message {} on channel {}: it may only travel {}", type.type().getName(), name, type.direction().get());
            return;
        }
        M message = type.decoder().apply(buf);
        // The handler runs on the thread that calls LocalConnection.flush, not on a network thread
        // as in Forge.
        type.handler().accept(message, () -> context);
    }
}
