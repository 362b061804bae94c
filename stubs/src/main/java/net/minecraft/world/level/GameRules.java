// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.GameRules, written from this mod's calls.
package net.minecraft.world.level;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

public class GameRules {
    private static final Map<Key<?>, Type<?>> TYPES = new LinkedHashMap<>();

    private final Map<Key<?>, Value<?>> rules = new LinkedHashMap<>();
    private final Map<String, String> saved = new LinkedHashMap<>();

    public static <T extends Value<T>> Key<T> m_46189_(String name, Category category, Type<T> type) {
        Key<T> key = new Key<>(name, category);
        if (TYPES.putIfAbsent(key, type) != null) throw new IllegalStateException("Duplicate game rule registration for " + name);
        return key;
    }

    /** The registered boolean rule of that name, or null (for the host's /gamerule). */
    @SuppressWarnings("unchecked")
    public static Key<BooleanValue> booleanKey(String name) {
        for (Map.Entry<Key<?>, Type<?>> e : TYPES.entrySet()) {
            if (e.getKey().m_46328_().equals(name) && e.getValue().create() instanceof BooleanValue) return (Key<BooleanValue>) e.getKey();
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    public <T extends Value<T>> T m_46170_(Key<T> key) {
        // The value is made on first read, from the saved string if any; Minecraft fills values
        // for all registered rules when a GameRules is built, and an unknown key gives null there
        // instead of throwing.
        Type<?> type = TYPES.get(key);
        if (type == null) throw new IllegalArgumentException("Tried to access invalid game rule " + key.m_46328_());
        return (T) rules.computeIfAbsent(key, k -> {
            Value<?> value = type.create();
            String text = saved.get(k.m_46328_());
            if (text != null) value.deserialize(text);
            return value;
        });
    }

    public boolean m_46207_(Key<BooleanValue> key) {
        return m_46170_(key).get();
    }

    /** Writes every rule as a string, as level.dat keeps them. */
    public CompoundTag createTag() {
        CompoundTag tag = new CompoundTag();
        // Saved names with no registered rule are written back too; Minecraft writes only
        // registered rules.
        saved.forEach(tag::m_128359_);
        rules.forEach((key, value) -> tag.m_128359_(key.m_46328_(), value.serialize()));
        return tag;
    }

    /** Takes the saved values; a rule registered later picks its value up when first read. */
    public void load(CompoundTag tag) {
        rules.clear();
        saved.clear();
        for (String name : tag.m_128431_()) saved.put(name, tag.m_128461_(name));
    }

    public enum Category {
        PLAYER
    }

    public static final class Key<T extends Value<T>> {
        private final String id;
        private final Category category;

        Key(String id, Category category) {
            this.id = id;
            this.category = category;
        }

        public String m_46328_() {
            return id;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Key<?> k && k.id.equals(id);
        }

        @Override
        public int hashCode() {
            return id.hashCode();
        }

        @Override
        public String toString() {
            return id;
        }
    }

    public static class Type<T extends Value<T>> {
        private final Supplier<T> constructor;

        Type(Supplier<T> constructor) {
            this.constructor = constructor;
        }

        T create() {
            return constructor.get();
        }
    }

    public abstract static class Value<T extends Value<T>> {
        abstract String serialize();

        abstract void deserialize(String value);
    }

    public static class BooleanValue extends Value<BooleanValue> {
        private boolean value;

        BooleanValue(boolean value) {
            this.value = value;
        }

        public static Type<BooleanValue> m_46250_(boolean defaultValue) {
            return new Type<>(() -> new BooleanValue(defaultValue));
        }

        public boolean get() {
            return value;
        }

        public void m_46246_(boolean value, MinecraftServer server) {
            // The server is ignored and no change callback runs, unlike Minecraft, which notifies
            // the rule's listener.
            this.value = value;
        }

        @Override
        String serialize() {
            return Boolean.toString(value);
        }

        @Override
        void deserialize(String value) {
            this.value = Boolean.parseBoolean(value);
        }
    }
}
