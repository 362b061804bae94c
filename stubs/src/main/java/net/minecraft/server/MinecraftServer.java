// Stand-in for Minecraft 1.20.1's net.minecraft.server.MinecraftServer, written from this mod's calls.
package net.minecraft.server;

import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.players.PlayerList;
import net.minecraft.util.profiling.InactiveProfiler;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.fml.LogicalSide;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedQueue;

/** The integrated server: its levels, online players, game rules, commands and data, under a game dir. */
public class MinecraftServer {
    private static final Logger LOGGER = LoggerFactory.getLogger(MinecraftServer.class);

    private final Path gameDir;
    private final Path worldDir;
    private final RegistryAccess registryAccess = new RegistryAccess();
    private final GameRules gameRules = new GameRules();
    private final RecipeManager recipeManager = new RecipeManager();
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList;
    private final Commands commands = new Commands();
    private final Thread serverThread = Thread.currentThread();
    private final Queue<Runnable> pendingTasks = new ConcurrentLinkedQueue<>();
    private final PackRepository packRepository;
    private ResourceManager resourceManager = new MultiPackResourceManager(List.of());
    private boolean dedicated;
    private int tickCount;

    public MinecraftServer(Path gameDir) {
        this(gameDir, "world");
    }

    public MinecraftServer(Path gameDir, String worldName) {
        this.gameDir = gameDir;
        this.worldDir = gameDir.resolve(worldName);
        this.playerList = new PlayerList(this);
        this.packRepository = new PackRepository(worldDir.resolve("datapacks"));
        levels.put(Level.f_46428_, new ServerLevel(this, Level.f_46428_, worldDir.resolve("data").toFile()));
        levels.put(Level.f_46429_, new ServerLevel(this, Level.f_46429_, worldDir.resolve("DIM-1/data").toFile()));
        levels.put(Level.f_46430_, new ServerLevel(this, Level.f_46430_, worldDir.resolve("DIM1/data").toFile()));
        loadLevelData();
    }

    public Path getServerDirectory() {
        return gameDir;
    }

    public Path getWorldPath() {
        return worldDir;
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    public PlayerList m_6846_() {
        return playerList;
    }

    public ServerLevel m_129783_() {
        return levels.get(Level.f_46428_);
    }

    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    public Iterable<ServerLevel> getAllLevels() {
        return levels.values();
    }

    public GameRules m_129900_() {
        return gameRules;
    }

    public RecipeManager getRecipeManager() {
        return recipeManager;
    }

    public Commands getCommands() {
        return commands;
    }

    public PackRepository m_129891_() {
        return packRepository;
    }

    public ResourceManager m_177941_() {
        return resourceManager;
    }

    public boolean m_6982_() {
        return dedicated;
    }

    public void setDedicated(boolean dedicated) {
        this.dedicated = dedicated;
    }

    public int getTickCount() {
        return tickCount;
    }

    /** Runs the task now on the server thread; from any other thread it waits for the next tick. */
    public void execute(Runnable task) {
        if (Thread.currentThread() == serverThread) task.run();
        else pendingTasks.add(task);
    }

    /** One server tick: the levels, then the online players, inside Forge's server and level tick events. */
    public void tick() {
        for (Runnable task; (task = pendingTasks.poll()) != null; ) task.run();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START));
        tickCount++;
        for (ServerLevel level : levels.values()) {
            MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(LogicalSide.SERVER, TickEvent.Phase.START, level));
            level.tick();
            MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(LogicalSide.SERVER, TickEvent.Phase.END, level));
        }
        for (ServerPlayer player : new ArrayList<>(playerList.m_11314_())) player.tick();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END));
    }

    /**
     * Reloads the data from exactly the packs named (as Minecraft does, without looking for new
     * ones): the selection becomes those packs, AddReloadListenerEvent collects the listeners and
     * each one reads the selected packs' data.
     */
    public CompletableFuture<Void> m_129861_(Collection<String> selectedIds) {
        try {
            packRepository.setSelected(selectedIds);
            loadSelectedPacks();
            return CompletableFuture.completedFuture(null);
        } catch (RuntimeException e) {
            LOGGER.error("Failed to reload data packs", e);
            return CompletableFuture.failedFuture(e);
        }
    }

    /**
     * Loading the world: the packs are found again and every one is selected (the mods' resources
     * and each datapack in the world's datapacks folder), then the data is loaded. Tests call it
     * again after adding a datapack.
     */
    public void reloadResources() {
        packRepository.reload();
        packRepository.setSelected(packRepository.getAvailableIds());
        loadSelectedPacks();
    }

    /** Rebuilds the resource manager from the selected packs and runs every reload listener the mods register. */
    private void loadSelectedPacks() {
        resourceManager = new MultiPackResourceManager(packRepository.selectedRoots());
        AddReloadListenerEvent event = new AddReloadListenerEvent(registryAccess);
        MinecraftForge.EVENT_BUS.post(event);
        for (PreparableReloadListener listener : event.getListeners()) {
            listener.reload(resourceManager, InactiveProfiler.INSTANCE);
        }
    }

    /**
     * Starts the server as Forge does: commands are registered (RegisterCommandsEvent), the data is
     * loaded (AddReloadListenerEvent and its listeners), then ServerStartedEvent is posted.
     */
    public void start() {
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.getDispatcher()));
        reloadResources();
        MinecraftForge.EVENT_BUS.post(new ServerStartedEvent(this));
    }

    /** Stops the server: ServerStoppingEvent, every player logged out (saved), then the world saved. */
    public void stop() {
        MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent(this));
        for (ServerPlayer player : new ArrayList<>(playerList.m_11314_())) playerList.remove(player);
        saveAll();
    }

    /** Saves the online players, the game rules and every level's saved data under the world dir. */
    public void saveAll() {
        playerList.saveAll();
        CompoundTag root = new CompoundTag();
        root.m_128365_("GameRules", gameRules.createTag());
        try {
            worldDir.toFile().mkdirs();
            NbtIo.writeCompressed(root, worldDir.resolve("level.dat").toFile());
        } catch (IOException e) {
            LOGGER.error("Failed to save level data", e);
        }
        for (ServerLevel level : levels.values()) level.m_8895_().save();
    }

    private void loadLevelData() {
        File file = worldDir.resolve("level.dat").toFile();
        if (!file.exists()) return;
        try {
            gameRules.load(NbtIo.readCompressed(file).m_128469_("GameRules"));
        } catch (IOException e) {
            LOGGER.error("Failed to load level data", e);
        }
    }
}
