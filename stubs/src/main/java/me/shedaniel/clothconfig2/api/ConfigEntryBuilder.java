// Stand-in for Cloth Config's me.shedaniel.clothconfig2.api.ConfigEntryBuilder, written from this mod's calls.
package me.shedaniel.clothconfig2.api;

import java.util.List;

import me.shedaniel.clothconfig2.impl.builders.BooleanToggleBuilder;
import me.shedaniel.clothconfig2.impl.builders.DoubleFieldBuilder;
import me.shedaniel.clothconfig2.impl.builders.EnumSelectorBuilder;
import me.shedaniel.clothconfig2.impl.builders.IntFieldBuilder;
import me.shedaniel.clothconfig2.impl.builders.SubCategoryBuilder;
import me.shedaniel.clothconfig2.impl.builders.TextDescriptionBuilder;
import net.minecraft.network.chat.Component;

public class ConfigEntryBuilder {
    /**
     * Cloth Config also hands out entry builders through the static ConfigEntryBuilder.create();
     * this stub has no such method, so a builder comes only from ConfigBuilder.entryBuilder().
     */
    ConfigEntryBuilder() {}

    public TextDescriptionBuilder startTextDescription(Component text) {
        return new TextDescriptionBuilder(text);
    }

    public IntFieldBuilder startIntField(Component fieldName, int value) {
        return new IntFieldBuilder(fieldName, value);
    }

    public DoubleFieldBuilder startDoubleField(Component fieldName, double value) {
        return new DoubleFieldBuilder(fieldName, value);
    }

    public BooleanToggleBuilder startBooleanToggle(Component fieldName, boolean value) {
        return new BooleanToggleBuilder(fieldName, value);
    }

    public <T extends Enum<?>> EnumSelectorBuilder<T> startEnumSelector(Component fieldName, Class<T> type, T value) {
        return new EnumSelectorBuilder<>(fieldName, type, value);
    }

    @SuppressWarnings("rawtypes")
    public SubCategoryBuilder startSubCategory(Component fieldName, List<AbstractConfigListEntry> entries) {
        return new SubCategoryBuilder(fieldName, entries);
    }
}
