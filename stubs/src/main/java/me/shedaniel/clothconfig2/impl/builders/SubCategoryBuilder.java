// Stand-in for Cloth Config's me.shedaniel.clothconfig2.impl.builders.SubCategoryBuilder, written from this mod's calls.
package me.shedaniel.clothconfig2.impl.builders;

import java.util.ArrayList;
import java.util.List;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import me.shedaniel.clothconfig2.gui.entries.SubCategoryListEntry;
import net.minecraft.network.chat.Component;

public class SubCategoryBuilder {
    private final Component fieldName;
    private final List<AbstractConfigListEntry<?>> entries;

    /**
     * Entries are copied in here; Cloth Config's builder is itself the entry list.
     */
    @SuppressWarnings("rawtypes")
    public SubCategoryBuilder(Component fieldName, List<AbstractConfigListEntry> entries) {
        this.fieldName = fieldName;
        this.entries = new ArrayList<>();
        for (AbstractConfigListEntry e : entries) this.entries.add(e);
    }

    public SubCategoryListEntry build() {
        return new SubCategoryListEntry(fieldName, entries);
    }
}
