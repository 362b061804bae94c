// Stand-in for Cloth Config's me.shedaniel.clothconfig2.gui.entries.DoubleListEntry, written from this mod's calls.
package me.shedaniel.clothconfig2.gui.entries;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Supplier;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import net.minecraft.network.chat.Component;

public class DoubleListEntry extends AbstractConfigListEntry<Double> {
    private final Double min;
    private final Double max;

    public DoubleListEntry(Component fieldName, Double value, Supplier<Double> defaultValue, Consumer<Double> saveConsumer,
                           Component[] tooltip, Double min, Double max) {
        super(fieldName, value, defaultValue, saveConsumer, tooltip);
        this.min = min;
        this.max = max;
    }

    @Override
    public Optional<Component> getError() {
        double v = getValue();
        if (min != null && v < min) return Optional.of(Component.m_237110_("text.cloth-config.error.too_small", min));
        if (max != null && v > max) return Optional.of(Component.m_237110_("text.cloth-config.error.too_large", max));
        return Optional.empty();
    }
}
