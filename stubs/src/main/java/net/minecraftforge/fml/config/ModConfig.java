// Stand-in for Forge 47's net.minecraftforge.fml.config.ModConfig, written from this mod's calls.
package net.minecraftforge.fml.config;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.core.io.WritingMode;

import net.minecraftforge.common.ForgeConfigSpec;

public class ModConfig {
    public enum Type {
        COMMON,
        CLIENT,
        SERVER
    }

    private final Type type;
    private final ForgeConfigSpec spec;
    private final String fileName;
    private final String modId;
    private CommentedFileConfig configData;

    public ModConfig(Type type, ForgeConfigSpec spec, String modId, String fileName) {
        this.type = type;
        this.spec = spec;
        this.modId = modId;
        this.fileName = fileName;
    }

    public Type getType() {
        return type;
    }

    public String getFileName() {
        return fileName;
    }

    public ForgeConfigSpec getSpec() {
        return spec;
    }

    public String getModId() {
        return modId;
    }

    /** The file this config was loaded from, or null before loading. */
    public Path getFullPath() {
        return configData == null ? null : configData.getNioPath();
    }

    /** Opens (creating when absent) the TOML file in the directory and hands it to the spec. */
    void load(Path configDir) {
        Path file = configDir.resolve(fileName);
        try {
            Files.createDirectories(file.getParent());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        if (configData != null) configData.close();
        CommentedFileConfig data = CommentedFileConfig.builder(file).sync().preserveInsertionOrder()
                .writingMode(WritingMode.REPLACE).build();
        data.load();
        configData = data;
        spec.acceptConfig(data);
    }

    /** Reads the file again if it was edited since this config last read or wrote it (Forge's ConfigWatcher); true if it did. */
    boolean reloadIfChanged() {
        synchronized (spec) {
            if (configData == null || !spec.changedOnDisk()) return false;
            configData.load();
            spec.acceptConfig(configData);
            return true;
        }
    }
}
