// Stand-in for Forge 47's net.minecraftforge.common.ForgeConfigSpec, written from this mod's calls.
package net.minecraftforge.common;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.UnmodifiableConfig;
import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.mojang.logging.LogUtils;

import net.minecraftforge.fml.loading.FMLEnvironment;

import org.slf4j.Logger;

public class ForgeConfigSpec {
    private static final Logger LOGGER = LogUtils.getLogger();

    private final List<ConfigValue<?>> values;
    private final Map<List<String>, String> sectionComments;
    private CommentedFileConfig childConfig;
    private byte[] onDisk;

    private ForgeConfigSpec(List<ConfigValue<?>> values, Map<List<String>, String> sectionComments) {
        this.values = values;
        this.sectionComments = sectionComments;
        for (ConfigValue<?> v : values) v.spec = this;
    }

    public boolean isLoaded() {
        return childConfig != null;
    }

    /**
     * Takes the file-backed config: missing values get their defaults, invalid ones are corrected,
     * unknown entries are removed and comments are written; the file is saved if anything changed.
     */
    public synchronized void acceptConfig(CommentedFileConfig config) {
        int fixes = 0;
        Set<List<String>> known = new HashSet<>();
        for (ConfigValue<?> v : values) {
            known.add(v.path);
            for (int i = 1; i < v.path.size(); i++) known.add(v.path.subList(0, i));
            Object raw = config.get(v.path);
            if (raw == null || raw instanceof UnmodifiableConfig) {
                config.set(v.path, v.storedDefault());
                fixes++;
            } else if (!v.test(raw)) {
                // Any invalid value goes back to its default here, whereas Forge clamps an
                // out-of-range number of the right type to the nearer bound, so 15 in a 0 ~ 10
                // range becomes 10.
                Object fixed = v.storedDefault();
                LOGGER.warn("Incorrect key {} in {} was corrected from {} to {}", String.join(".", v.path), config.getNioPath(), raw, fixed);
                config.set(v.path, fixed);
                fixes++;
            }
            String comment = v.fullComment();
            if (comment != null && !comment.equals(config.getComment(v.path))) {
                config.setComment(v.path, comment);
                fixes++;
            }
            v.cached = null;
        }
        for (Map.Entry<List<String>, String> e : sectionComments.entrySet()) {
            if (config.get(e.getKey()) instanceof CommentedConfig && !e.getValue().equals(config.getComment(e.getKey()))) {
                config.setComment(e.getKey(), e.getValue());
                fixes++;
            }
        }
        fixes += removeUnknown(config, config, new ArrayList<>(), known);
        childConfig = config;
        if (fixes > 0) config.save();
        onDisk = fileBytes();
    }

    /** Whether the file no longer holds what this spec last read or wrote (someone edited it). */
    public synchronized boolean changedOnDisk() {
        return childConfig != null && !Arrays.equals(onDisk, fileBytes());
    }

    private byte[] fileBytes() {
        try {
            return Files.readAllBytes(childConfig.getNioPath());
        } catch (IOException e) {
            return null;
        }
    }

    private int removeUnknown(CommentedFileConfig root, UnmodifiableConfig level, List<String> prefix, Set<List<String>> known) {
        int removed = 0;
        for (String key : new ArrayList<>(level.valueMap().keySet())) {
            List<String> path = new ArrayList<>(prefix);
            path.add(key);
            if (!known.contains(path)) {
                LOGGER.warn("Removed unknown key {} from {}", String.join(".", path), root.getNioPath());
                root.remove(path);
                removed++;
            } else if (level.valueMap().get(key) instanceof UnmodifiableConfig sub) {
                removed += removeUnknown(root, sub, path, known);
            }
        }
        return removed;
    }

    public synchronized void save() {
        if (childConfig == null) throw new IllegalStateException("Cannot save config value without assigned Config object present");
        childConfig.save();
        onDisk = fileBytes();
    }

    public static class Builder {
        private final List<String> currentPath = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final Map<List<String>, String> sectionComments = new LinkedHashMap<>();
        private String comment;

        public Builder comment(String... lines) {
            comment = String.join("\n", lines);
            return this;
        }

        public Builder translation(String key) {
            // The key is ignored here, whereas Forge's builder stores it on the next value's spec
            // as its translation key.
            return this;
        }

        public Builder push(String path) {
            currentPath.addAll(split(path));
            if (comment != null) sectionComments.put(List.copyOf(currentPath), comment);
            comment = null;
            return this;
        }

        public Builder pop() {
            if (currentPath.isEmpty()) throw new IllegalArgumentException("Attempted to pop more elements than pushed");
            currentPath.remove(currentPath.size() - 1);
            return this;
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(new BooleanValue(fullPath(path), defaultValue));
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            return add(new IntValue(fullPath(path), defaultValue, min, max));
        }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            return add(new DoubleValue(fullPath(path), defaultValue, min, max));
        }

        public <V extends Enum<V>> EnumValue<V> defineEnum(String path, V defaultValue) {
            return add(new EnumValue<>(fullPath(path), defaultValue));
        }

        public ForgeConfigSpec build() {
            return new ForgeConfigSpec(List.copyOf(values), Map.copyOf(sectionComments));
        }

        private <V extends ConfigValue<?>> V add(V value) {
            value.comment = comment;
            comment = null;
            values.add(value);
            return value;
        }

        private List<String> fullPath(String path) {
            List<String> full = new ArrayList<>(currentPath);
            full.addAll(split(path));
            return List.copyOf(full);
        }

        private static List<String> split(String path) {
            return Arrays.asList(path.split("\\."));
        }
    }

    public abstract static class ConfigValue<T> implements Supplier<T> {
        private final List<String> path;
        private final T defaultValue;
        String comment;
        private ForgeConfigSpec spec;
        private T cached;

        ConfigValue(List<String> path, T defaultValue) {
            this.path = path;
            this.defaultValue = defaultValue;
        }

        public List<String> getPath() {
            return path;
        }

        @Override
        public T get() {
            if (spec == null) throw new NullPointerException("Cannot get config value before spec is built");
            if (spec.childConfig == null) {
                if (!FMLEnvironment.production) throw new IllegalStateException("Cannot get config value before config is loaded: " + String.join(".", path));
                return defaultValue;
            }
            if (cached == null) {
                Object raw = spec.childConfig.get(path);
                cached = raw == null ? defaultValue : fromStored(raw);
            }
            return cached;
        }

        public T getDefault() {
            return defaultValue;
        }

        public void set(T value) {
            if (spec == null || spec.childConfig == null) throw new IllegalStateException("Cannot set config value without assigned Config object present");
            spec.childConfig.set(path, toStored(value));
            cached = null;
        }

        public void save() {
            if (spec == null) throw new NullPointerException("Cannot save config value before spec is built");
            spec.save();
        }

        abstract boolean test(Object raw);

        abstract T fromStored(Object raw);

        Object toStored(T value) {
            return value;
        }

        Object storedDefault() {
            return toStored(defaultValue);
        }

        String extraComment() {
            return null;
        }

        String fullComment() {
            String extra = extraComment();
            if (extra == null) return comment;
            return comment == null ? extra : comment + "\n" + extra;
        }
    }

    private static boolean inRange(Object raw, Number min, Number max) {
        BigDecimal v = new BigDecimal(raw.toString());
        return v.compareTo(new BigDecimal(min.toString())) >= 0 && v.compareTo(new BigDecimal(max.toString())) <= 0;
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, boolean defaultValue) {
            super(path, defaultValue);
        }

        @Override
        boolean test(Object raw) {
            return raw instanceof Boolean;
        }

        @Override
        Boolean fromStored(Object raw) {
            return raw instanceof Boolean b ? b : getDefault();
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        private final int min;
        private final int max;

        IntValue(List<String> path, int defaultValue, int min, int max) {
            super(path, defaultValue);
            this.min = min;
            this.max = max;
        }

        @Override
        boolean test(Object raw) {
            return (raw instanceof Integer || raw instanceof Long) && inRange(raw, min, max);
        }

        @Override
        Integer fromStored(Object raw) {
            return raw instanceof Number n ? n.intValue() : getDefault();
        }

        @Override
        String extraComment() {
            return "Range: " + min + " ~ " + max;
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        private final double min;
        private final double max;

        DoubleValue(List<String> path, double defaultValue, double min, double max) {
            super(path, defaultValue);
            this.min = min;
            this.max = max;
        }

        @Override
        boolean test(Object raw) {
            return raw instanceof Number n && !Double.isNaN(n.doubleValue()) && inRange(raw, min, max);
        }

        @Override
        Double fromStored(Object raw) {
            return raw instanceof Number n ? n.doubleValue() : getDefault();
        }

        @Override
        String extraComment() {
            return "Range: " + min + " ~ " + max;
        }
    }

    public static class EnumValue<T extends Enum<T>> extends ConfigValue<T> {
        private final Class<T> type;

        EnumValue(List<String> path, T defaultValue) {
            super(path, defaultValue);
            this.type = defaultValue.getDeclaringClass();
        }

        private T byName(Object raw) {
            if (type.isInstance(raw)) return type.cast(raw);
            if (raw instanceof CharSequence s) {
                for (T c : type.getEnumConstants()) {
                    if (c.name().equalsIgnoreCase(s.toString())) return c;
                }
            }
            return null;
        }

        @Override
        boolean test(Object raw) {
            return byName(raw) != null;
        }

        @Override
        T fromStored(Object raw) {
            T v = byName(raw);
            return v != null ? v : getDefault();
        }

        @Override
        Object toStored(T value) {
            return value.name();
        }

        @Override
        String extraComment() {
            StringBuilder sb = new StringBuilder("Allowed Values: ");
            T[] all = type.getEnumConstants();
            for (int i = 0; i < all.length; i++) sb.append(i > 0 ? ", " : "").append(all[i].name());
            return sb.toString();
        }
    }
}
