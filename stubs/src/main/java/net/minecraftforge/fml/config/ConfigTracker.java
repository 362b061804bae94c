// Stand-in for Forge 47's net.minecraftforge.fml.config.ConfigTracker, written for the launcher.
package net.minecraftforge.fml.config;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.ClosedWatchServiceException;
import java.nio.file.Path;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.ArrayList;
import java.util.List;

import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.slf4j.LoggerFactory;

public class ConfigTracker {
    public static final ConfigTracker INSTANCE = new ConfigTracker();

    private final List<ModConfig> configs = new ArrayList<>();
    private WatchService watcher;

    public void trackConfig(ModConfig config) {
        for (ModConfig c : configs) {
            if (c.getFileName().equals(config.getFileName())) {
                throw new RuntimeException("Config conflict: " + config.getFileName() + " is registered twice");
            }
        }
        configs.add(config);
    }

    public List<ModConfig> configs() {
        return List.copyOf(configs);
    }

    /**
     * Loads every config of the type from its file in the directory, then posts ModConfigEvent.Loading on the mod bus;
     * from then on the directory is watched as Forge's config watcher does.
     */
    public void loadConfigs(ModConfig.Type type, Path configDir) {
        for (ModConfig c : new ArrayList<>(configs)) {
            if (c.getType() != type) continue;
            c.load(configDir);
            FMLJavaModLoadingContext.get().getModEventBus().post(new ModConfigEvent.Loading(c));
        }
        watch(configDir);
    }

    /** On a daemon thread: a config file edited on disk is read again (and corrected), then ModConfigEvent.Reloading is posted. */
    private synchronized void watch(Path dir) {
        if (watcher != null) return;
        try {
            watcher = dir.getFileSystem().newWatchService();
            dir.register(watcher, StandardWatchEventKinds.ENTRY_CREATE, StandardWatchEventKinds.ENTRY_MODIFY);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        Thread thread = new Thread(() -> {
            try {
                while (true) {
                    WatchKey key = watcher.take();
                    Thread.sleep(100); // let the writer finish the file
                    key.pollEvents();
                    key.reset();
                    for (ModConfig c : configs()) {
                        try {
                            if (c.reloadIfChanged()) FMLJavaModLoadingContext.get().getModEventBus().post(new ModConfigEvent.Reloading(c));
                        } catch (RuntimeException e) {
                            LoggerFactory.getLogger(ConfigTracker.class).error("Failed to reload config {}", c.getFileName(), e);
                        }
                    }
                }
            } catch (InterruptedException | ClosedWatchServiceException e) {
                // stopped
            }
        }, "Config watcher");
        thread.setDaemon(true);
        thread.start();
    }
}
