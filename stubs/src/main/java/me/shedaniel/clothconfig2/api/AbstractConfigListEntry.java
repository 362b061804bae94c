// Stand-in for Cloth Config's me.shedaniel.clothconfig2.api.AbstractConfigListEntry, written from this mod's calls.
package me.shedaniel.clothconfig2.api;

import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;

public abstract class AbstractConfigListEntry<T> {
    private final Component fieldName;
    private T value;
    private final Supplier<T> defaultValue;
    private final Consumer<T> saveConsumer;
    private final Component[] tooltip;

    protected AbstractConfigListEntry(Component fieldName, T value, Supplier<T> defaultValue,
                                      Consumer<T> saveConsumer, Component[] tooltip) {
        this.fieldName = fieldName;
        this.value = value;
        this.defaultValue = defaultValue;
        this.saveConsumer = saveConsumer;
        this.tooltip = tooltip == null ? new Component[0] : tooltip;
    }

    public Component getFieldName() { return fieldName; }

    public T getValue() { return value; }

    public void setValue(T value) { this.value = value; }

    public Optional<T> getDefaultValue() {
        return defaultValue == null ? Optional.empty() : Optional.ofNullable(defaultValue.get());
    }

    public Optional<Component> getError() { return Optional.empty(); }

    public Component[] getTooltip() { return tooltip; }

    public void save() {
        if (saveConsumer != null) saveConsumer.accept(value);
    }

    /** The value as the screen shows it; null for entries without a value. */
    public Component valueText() {
        return value == null ? null : Component.m_237113_(String.valueOf(value));
    }

    /** What a click on the entry's row does (toggle, cycle, expand); nothing by default. */
    public void onClick() {}

    public List<AbstractConfigListEntry<?>> children() { return List.of(); }
}
