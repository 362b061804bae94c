// Stand-in for Cloth Config's me.shedaniel.clothconfig2.gui.entries.IntegerListEntry, written from this mod's calls.
package me.shedaniel.clothconfig2.gui.entries;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;

public class IntegerListEntry extends AbstractNumberListEntry<Integer> {
    public IntegerListEntry(Component fieldName, Integer value, Supplier<Integer> defaultValue, Consumer<Integer> saveConsumer,
                         Component[] tooltip, Integer min, Integer max) {
        super(fieldName, value, defaultValue, saveConsumer, tooltip, min, max);
    }
}
