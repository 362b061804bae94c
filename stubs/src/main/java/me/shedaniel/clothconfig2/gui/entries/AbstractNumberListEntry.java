// Stand-in for Cloth Config's me.shedaniel.clothconfig2.gui.entries.AbstractNumberListEntry, written from this mod's calls.
package me.shedaniel.clothconfig2.gui.entries;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Supplier;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import net.minecraft.network.chat.Component;

/** A number entry with optional bounds; a value outside them is the entry's error. */
public abstract class AbstractNumberListEntry<T extends Number & Comparable<T>> extends AbstractConfigListEntry<T> {
    private final T min;
    private final T max;

    protected AbstractNumberListEntry(Component fieldName, T value, Supplier<T> defaultValue, Consumer<T> saveConsumer,
                                      Component[] tooltip, T min, T max) {
        super(fieldName, value, defaultValue, saveConsumer, tooltip);
        this.min = min;
        this.max = max;
    }

    @Override
    public Optional<Component> getError() {
        T v = getValue();
        if (min != null && v.compareTo(min) < 0) return Optional.of(Component.m_237110_("text.cloth-config.error.too_small", min));
        if (max != null && v.compareTo(max) > 0) return Optional.of(Component.m_237110_("text.cloth-config.error.too_large", max));
        return Optional.empty();
    }
}
