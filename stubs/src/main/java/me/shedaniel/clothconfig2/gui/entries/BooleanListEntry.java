// Stand-in for Cloth Config's me.shedaniel.clothconfig2.gui.entries.BooleanListEntry, written from this mod's calls.
package me.shedaniel.clothconfig2.gui.entries;

import java.util.function.Consumer;
import java.util.function.Supplier;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import net.minecraft.network.chat.Component;

public class BooleanListEntry extends AbstractConfigListEntry<Boolean> {
    public BooleanListEntry(Component fieldName, Boolean value, Supplier<Boolean> defaultValue, Consumer<Boolean> saveConsumer,
                            Component[] tooltip) {
        super(fieldName, value, defaultValue, saveConsumer, tooltip);
    }

    @Override
    public Component valueText() {
        return Component.m_237115_("text.cloth-config.boolean.value." + getValue());
    }

    @Override
    public void onClick() {
        setValue(!getValue());
    }
}
