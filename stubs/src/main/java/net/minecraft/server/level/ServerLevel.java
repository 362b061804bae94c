// Stand-in for Minecraft 1.20.1's net.minecraft.server.level.ServerLevel, written from this mod's calls.
package net.minecraft.server.level;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;

import java.io.File;
import java.util.UUID;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, File dataFolder) {
        super(dimension, false, server.registryAccess());
        this.server = server;
        // Builds its data storage straight from the given folder, where Minecraft's ServerLevel
        // gets it from the level's chunk source.
        this.dataStorage = new DimensionDataStorage(dataFolder);
    }

    @Override
    public MinecraftServer m_7654_() {
        return server;
    }

    @Override
    public GameRules m_46469_() {
        return server.m_129900_();
    }

    public RecipeManager m_7465_() {
        return server.getRecipeManager();
    }

    public Iterable<Entity> m_8583_() {
        return getEntities();
    }

    public Entity m_8791_(UUID uuid) {
        for (Entity e : getEntities()) if (e.m_20148_().equals(uuid)) return e;
        return null;
    }

    public DimensionDataStorage m_8895_() {
        return dataStorage;
    }
}
