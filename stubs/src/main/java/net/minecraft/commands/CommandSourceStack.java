// Stand-in for Minecraft 1.20.1's net.minecraft.commands.CommandSourceStack, written from this mod's calls.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.function.Supplier;

/** Who runs a command: an entity (usually a player) or the server console, with a permission level. */
public class CommandSourceStack {
    private static final Logger LOGGER = LoggerFactory.getLogger(CommandSourceStack.class);

    private final MinecraftServer server;
    private final ServerLevel level;
    private final Entity entity;
    private final Vec3 position;
    private final int permissionLevel;

    public CommandSourceStack(MinecraftServer server, ServerLevel level, Entity entity, Vec3 position, int permissionLevel) {
        this.server = server;
        this.level = level;
        this.entity = entity;
        this.position = position;
        this.permissionLevel = permissionLevel;
    }

    /** The player as a source, with the permission level the server's player list gives them. */
    public static CommandSourceStack forPlayer(ServerPlayer player) {
        return new CommandSourceStack(player.f_8924_, player.m_284548_(), player, player.m_20182_(),
                player.getPermissionLevel());
    }

    /** The server console: full permissions, messages go to the log. */
    public static CommandSourceStack forServer(MinecraftServer server) {
        return new CommandSourceStack(server, server.m_129783_(), null, Vec3.ZERO, 4);
    }

    public MinecraftServer m_81377_() {
        return server;
    }

    public ServerLevel getLevel() {
        return level;
    }

    public Entity getEntity() {
        return entity;
    }

    public Vec3 getPosition() {
        return position;
    }

    public boolean m_6761_(int level) {
        return permissionLevel >= level;
    }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer player) return player;
        throw new CommandSyntaxException("A player is required to run this command here");
    }

    public void m_288197_(Supplier<Component> message, boolean allowLogging) {
        deliver(message.get());
    }

    public void sendFailure(Component message) {
        deliver(message);
    }

    private void deliver(Component message) {
        if (entity instanceof ServerPlayer player) player.m_5661_(message, false);
        else LOGGER.info(message.getString());
    }
}
