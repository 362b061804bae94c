// Stand-in for Cloth Config's me.shedaniel.clothconfig2.gui.entries.EnumListEntry, written from this mod's calls.
package me.shedaniel.clothconfig2.gui.entries;

import java.util.function.Consumer;
import java.util.function.Supplier;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import net.minecraft.network.chat.Component;

public class EnumListEntry<T extends Enum<?>> extends AbstractConfigListEntry<T> {
    private final T[] values;

    public EnumListEntry(Component fieldName, Class<T> type, T value, Supplier<T> defaultValue, Consumer<T> saveConsumer,
                         Component[] tooltip) {
        super(fieldName, value, defaultValue, saveConsumer, tooltip);
        this.values = type.getEnumConstants();
    }

    @Override
    public void onClick() {
        setValue(values[(getValue().ordinal() + 1) % values.length]);
    }
}
