// Stand-in for Architectury's dev.architectury.event.EventActor, written from this mod's calls.
package dev.architectury.event;

@FunctionalInterface
public interface EventActor<T> {
    EventResult act(T t);
}
