// Stand-in for Cloth Config's me.shedaniel.clothconfig2.gui.entries.TextListEntry, written from this mod's calls.
package me.shedaniel.clothconfig2.gui.entries;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import net.minecraft.network.chat.Component;

public class TextListEntry extends AbstractConfigListEntry<Void> {
    public TextListEntry(Component text) {
        super(text, null, null, null, null);
    }
}
