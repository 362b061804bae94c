// Stand-in for Architectury's dev.architectury.event.Event, written from this mod's calls.
package dev.architectury.event;

public interface Event<T> {
    T invoker();

    void register(T listener);

    void clearListeners();
}
