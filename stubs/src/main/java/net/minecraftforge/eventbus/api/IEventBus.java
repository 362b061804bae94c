// Stand-in for Forge 47's net.minecraftforge.eventbus.api.IEventBus, written from this mod's calls.
package net.minecraftforge.eventbus.api;

import java.io.Serializable;
import java.util.function.Consumer;

public interface IEventBus {
    /** A listener whose event type is read from the lambda or method reference itself. */
    @FunctionalInterface
    interface TypedListener<T extends Event> extends Consumer<T>, Serializable {
    }

    void register(Object target);

    <T extends Event> void addListener(TypedListener<T> consumer);

    <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Class<T> eventType, Consumer<T> consumer);

    boolean post(Event event);
}
