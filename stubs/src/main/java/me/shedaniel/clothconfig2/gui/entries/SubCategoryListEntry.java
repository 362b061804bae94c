// Stand-in for Cloth Config's me.shedaniel.clothconfig2.gui.entries.SubCategoryListEntry, written from this mod's calls.
package me.shedaniel.clothconfig2.gui.entries;

import java.util.List;
import java.util.Optional;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import net.minecraft.network.chat.Component;

public class SubCategoryListEntry extends AbstractConfigListEntry<Void> {
    private final List<AbstractConfigListEntry<?>> entries;
    private boolean expanded;

    public SubCategoryListEntry(Component fieldName, List<AbstractConfigListEntry<?>> entries) {
        super(fieldName, null, null, null, null);
        this.entries = entries;
    }

    public boolean isExpanded() { return expanded; }

    @Override
    public void onClick() {
        expanded = !expanded;
    }

    @Override
    public List<AbstractConfigListEntry<?>> children() { return entries; }

    @Override
    public Optional<Component> getError() {
        for (AbstractConfigListEntry<?> e : entries) {
            Optional<Component> err = e.getError();
            if (err.isPresent()) return err;
        }
        return Optional.empty();
    }

    @Override
    public void save() {
        for (AbstractConfigListEntry<?> e : entries) e.save();
    }
}
