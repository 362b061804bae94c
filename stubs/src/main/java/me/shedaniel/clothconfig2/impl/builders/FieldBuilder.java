// Stand-in for Cloth Config's me.shedaniel.clothconfig2.impl.builders.FieldBuilder, written from this mod's calls.
package me.shedaniel.clothconfig2.impl.builders;

import java.util.function.Consumer;
import java.util.function.Supplier;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import net.minecraft.network.chat.Component;

public abstract class FieldBuilder<T, A extends AbstractConfigListEntry<T>, SELF extends FieldBuilder<T, A, SELF>> {
    protected final Component fieldName;
    protected final T value;
    protected Supplier<T> defaultValue;
    protected Consumer<T> saveConsumer;
    protected Component[] tooltip = new Component[0];

    protected FieldBuilder(Component fieldName, T value) {
        this.fieldName = fieldName;
        this.value = value;
    }

    @SuppressWarnings("unchecked")
    private SELF self() { return (SELF) this; }

    public SELF setSaveConsumer(Consumer<T> saveConsumer) {
        this.saveConsumer = saveConsumer;
        return self();
    }

    public SELF setDefaultValue(T defaultValue) {
        this.defaultValue = () -> defaultValue;
        return self();
    }

    public SELF setTooltip(Component... tooltip) {
        this.tooltip = tooltip;
        return self();
    }

    public abstract A build();
}
