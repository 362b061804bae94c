// Stand-in for Forge 47's net.minecraftforge.fml.config.ConfigTracker, written for the launcher.
package net.minecraftforge.fml.config;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

public class ConfigTracker {
    public static final ConfigTracker INSTANCE = new ConfigTracker();

    private final List<ModConfig> configs = new ArrayList<>();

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

    /** Loads every config of the type from its file in the directory, then posts ModConfigEvent.Loading on the mod bus. */
    public void loadConfigs(ModConfig.Type type, Path configDir) {
        for (ModConfig c : new ArrayList<>(configs)) {
            if (c.getType() != type) continue;
            c.load(configDir);
            FMLJavaModLoadingContext.get().getModEventBus().post(new ModConfigEvent.Loading(c));
        }
    }
}
