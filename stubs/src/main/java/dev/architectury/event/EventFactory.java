// Stand-in for Architectury's dev.architectury.event.EventFactory, written from this mod's calls.
package dev.architectury.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class EventFactory {
    private EventFactory() {}

    public static <T> Event<EventActor<T>> createEventResult() {
        return new ActorEvent<>();
    }

    private static final class ActorEvent<T> implements Event<EventActor<T>> {
        private final List<EventActor<T>> listeners = new CopyOnWriteArrayList<>();
        private final EventActor<T> invoker = value -> {
            for (EventActor<T> listener : listeners) {
                EventResult result = listener.act(value);
                // A null listener result is skipped here; Architectury reads the result directly,
                // so null would throw there.
                if (result != null && result.interruptsFurtherEvaluation()) return result;
            }
            return EventResult.pass();
        };

        @Override
        public EventActor<T> invoker() {
            return invoker;
        }

        @Override
        public void register(EventActor<T> listener) {
            listeners.add(listener);
        }

        @Override
        public void clearListeners() {
            listeners.clear();
        }
    }
}
