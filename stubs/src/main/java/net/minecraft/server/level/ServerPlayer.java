// Stand-in for Minecraft 1.20.1's net.minecraft.server.level.ServerPlayer, written from this mod's calls.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.function.BiConsumer;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public record Message(Component text, boolean actionBar) {
    }

    public static BiConsumer<ServerPlayer, Message> messageHook;

    public final MinecraftServer f_8924_;
    public final ServerPlayerGameMode f_8941_;
    private final List<Message> messages = new ArrayList<>();

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name, UUID uuid) {
        super(level, name, uuid);
        this.f_8924_ = server;
        this.f_8941_ = new ServerPlayerGameMode(this);
    }

    public ServerLevel m_284548_() {
        return (ServerLevel) m_9236_();
    }

    @Override
    public int getPermissionLevel() {
        return f_8924_.m_6846_().getPermissionLevel(m_20148_());
    }

    public void sendSystemMessage(Component message) {
        m_5661_(message, false);
    }

    @Override
    public void m_5661_(Component message, boolean actionBar) {
        // Stores the message and hands it to messageHook; Minecraft sends it to the player's
        // client instead.
        Message m = new Message(message, actionBar);
        messages.add(m);
        if (messageHook != null) messageHook.accept(this, m);
    }

    /** Travels to another dimension: leaves this level, joins the other, then Forge's PlayerChangedDimensionEvent. */
    public net.minecraft.world.entity.Entity m_5489_(ServerLevel destination) {
        // Posts no cancelable EntityTravelToDimensionEvent first, as Forge does, so nothing can
        // stop the trip.
        ServerLevel from = m_284548_();
        if (destination == null || destination == from) return this;
        from.removeEntity(this);
        setLevel(destination);
        destination.m_7967_(this);
        net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.player.PlayerEvent.PlayerChangedDimensionEvent(this));
        return this;
    }

    public List<Message> messages() {
        return Collections.unmodifiableList(messages);
    }
}
