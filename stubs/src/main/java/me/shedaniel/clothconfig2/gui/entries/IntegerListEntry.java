// Stand-in for Cloth Config's me.shedaniel.clothconfig2.gui.entries.IntegerListEntry, written from this mod's calls.
package me.shedaniel.clothconfig2.gui.entries;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Supplier;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import net.minecraft.network.chat.Component;

public class IntegerListEntry extends AbstractConfigListEntry<Integer> {
    private final Integer min;
    private final Integer max;

    public IntegerListEntry(Component fieldName, Integer value, Supplier<Integer> defaultValue, Consumer<Integer> saveConsumer,
                            Component[] tooltip, Integer min, Integer max) {
        super(fieldName, value, defaultValue, saveConsumer, tooltip);
        this.min = min;
        this.max = max;
    }

    @Override
    public Optional<Component> getError() {
        int v = getValue();
        if (min != null && v < min) return Optional.of(Component.m_237110_("text.cloth-config.error.too_small", min));
        if (max != null && v > max) return Optional.of(Component.m_237110_("text.cloth-config.error.too_large", max));
        return Optional.empty();
    }
}
