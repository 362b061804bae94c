// Stand-in for Minecraft 1.20.1's net.minecraft.server.players.PlayerList, written from this mod's calls.
package net.minecraft.server.players;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/** The online players, their permission levels and their saved data (world/playerdata/<uuid>.dat). */
public class PlayerList {
    private static final Logger LOGGER = LoggerFactory.getLogger(PlayerList.class);

    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Map<UUID, Integer> permissionLevels = new HashMap<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    /**
     * Logs the player in: their saved data is loaded (then PlayerEvent.LoadFromFile), they join
     * their level and the online list, then PlayerEvent.PlayerLoggedInEvent is posted.
     */
    public void placeNewPlayer(ServerPlayer player) {
        if (players.contains(player)) return;
        File file = playerFile(player);
        if (file.isFile()) {
            try {
                player.load(NbtIo.readCompressed(file));
            } catch (IOException e) {
                LOGGER.warn("Failed to load player data for {}", player.m_7755_().getString(), e);
            }
        }
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.LoadFromFile(player));
        players.add(player);
        player.m_9236_().m_7967_(player);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    /** Logs the player out: their data is saved and they leave the online list and their level. */
    public void remove(ServerPlayer player) {
        save(player);
        players.remove(player);
        player.remove(Entity.RemovalReason.UNLOADED_WITH_PLAYER);
        player.m_9236_().removeEntity(player);
    }

    /** Writes the player's data, then posts PlayerEvent.SaveToFile. */
    public void save(ServerPlayer player) {
        try {
            NbtIo.writeCompressed(player.saveWithoutId(new CompoundTag()), playerFile(player));
            MinecraftForge.EVENT_BUS.post(new PlayerEvent.SaveToFile(player));
        } catch (IOException e) {
            LOGGER.warn("Failed to save player data for {}", player.m_7755_().getString(), e);
        }
    }

    public void saveAll() {
        for (ServerPlayer player : players) save(player);
    }

    private File playerFile(ServerPlayer player) {
        return server.getWorldPath().resolve("playerdata").resolve(player.m_20148_() + ".dat").toFile();
    }

    public List<ServerPlayer> m_11314_() {
        return players;
    }

    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer p : players) {
            if (p.m_7755_().getString().equalsIgnoreCase(name)) return p;
        }
        return null;
    }

    public ServerPlayer getPlayer(UUID uuid) {
        for (ServerPlayer p : players) {
            if (p.m_20148_().equals(uuid)) return p;
        }
        return null;
    }

    public void setPermissionLevel(UUID uuid, int level) {
        permissionLevels.put(uuid, level);
    }

    public int getPermissionLevel(UUID uuid) {
        return permissionLevels.getOrDefault(uuid, 0);
    }

    /** Sends the message to every online player, in chat or on the action bar. */
    public void broadcastSystemMessage(Component message, boolean overlay) {
        for (ServerPlayer p : players) p.m_5661_(message, overlay);
    }
}
