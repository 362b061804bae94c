// Stand-in for Cloth Config's me.shedaniel.clothconfig2.impl.builders.EnumSelectorBuilder, written from this mod's calls.
package me.shedaniel.clothconfig2.impl.builders;

import me.shedaniel.clothconfig2.gui.entries.EnumListEntry;
import net.minecraft.network.chat.Component;

public class EnumSelectorBuilder<T extends Enum<?>> extends FieldBuilder<T, EnumListEntry<T>, EnumSelectorBuilder<T>> {
    private final Class<T> type;

    public EnumSelectorBuilder(Component fieldName, Class<T> type, T value) {
        super(fieldName, value);
        this.type = type;
    }

    @Override
    public EnumListEntry<T> build() {
        return new EnumListEntry<>(fieldName, type, value, defaultValue, saveConsumer, tooltip);
    }
}
