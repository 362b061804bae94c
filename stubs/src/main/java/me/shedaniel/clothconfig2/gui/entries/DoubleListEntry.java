// Stand-in for Cloth Config's me.shedaniel.clothconfig2.gui.entries.DoubleListEntry, written from this mod's calls.
package me.shedaniel.clothconfig2.gui.entries;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;

public class DoubleListEntry extends AbstractNumberListEntry<Double> {
    public DoubleListEntry(Component fieldName, Double value, Supplier<Double> defaultValue, Consumer<Double> saveConsumer,
                         Component[] tooltip, Double min, Double max) {
        super(fieldName, value, defaultValue, saveConsumer, tooltip, min, max);
    }
}
