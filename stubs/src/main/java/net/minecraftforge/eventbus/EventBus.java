// Stand-in for Forge 47's net.minecraftforge.eventbus.EventBus, written from this mod's calls.
package net.minecraftforge.eventbus;

import java.lang.invoke.SerializedLambda;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.GenericEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class EventBus implements IEventBus {
    private record Listener(Class<?> eventType, Type genericFilter, EventPriority priority, boolean receiveCanceled,
                            Consumer<Event> call, int order) {
        boolean accepts(Event event) {
            if (!eventType.isInstance(event)) return false;
            return genericFilter == null || (event instanceof GenericEvent<?> g && genericFilter.equals(g.getGenericType()));
        }
    }

    private static final Comparator<Listener> ORDER =
            Comparator.comparing(Listener::priority).thenComparingInt(Listener::order);

    private final String name;
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private final Map<Class<?>, List<Listener>> byEventClass = new ConcurrentHashMap<>();

    public EventBus(String name) {
        this.name = name;
    }

    @Override
    public void register(Object target) {
        if (target instanceof Class<?> cls) {
            for (Method m : sorted(cls.getMethods())) {
                if (Modifier.isStatic(m.getModifiers()) && m.isAnnotationPresent(SubscribeEvent.class)) {
                    addMethod(null, m);
                }
            }
        } else {
            for (Method m : sorted(target.getClass().getMethods())) {
                if (!Modifier.isStatic(m.getModifiers()) && isSubscriber(target.getClass(), m)) {
                    addMethod(target, m);
                }
            }
        }
    }

    /** Methods in a stable order (by name and signature), so same-priority handlers run in the same order every time. */
    private static List<Method> sorted(Method[] methods) {
        List<Method> list = new ArrayList<>(Arrays.asList(methods));
        list.sort(Comparator.comparing(Method::getName).thenComparing(Method::toGenericString));
        return list;
    }

    private static boolean isSubscriber(Class<?> cls, Method m) {
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            try {
                if (c.getDeclaredMethod(m.getName(), m.getParameterTypes()).isAnnotationPresent(SubscribeEvent.class)) return true;
            } catch (NoSuchMethodException ignored) {
            }
        }
        return false;
    }

    private void addMethod(Object target, Method m) {
        Class<?>[] params = m.getParameterTypes();
        if (params.length != 1) {
            throw new IllegalArgumentException("Method " + m + " has @SubscribeEvent annotation. It has " + params.length
                    + " arguments, but event handler methods require a single argument only.");
        }
        if (!Event.class.isAssignableFrom(params[0])) {
            throw new IllegalArgumentException("Method " + m + " has @SubscribeEvent annotation, but takes an argument that is not an Event subtype : " + params[0]);
        }
        Type filter = null;
        if (GenericEvent.class.isAssignableFrom(params[0]) && m.getGenericParameterTypes()[0] instanceof ParameterizedType pt) {
            Type arg = pt.getActualTypeArguments()[0];
            filter = arg instanceof ParameterizedType inner ? inner.getRawType() : arg;
        }
        m.setAccessible(true);
        SubscribeEvent sub = m.getAnnotation(SubscribeEvent.class);
        Consumer<Event> call = event -> {
            try {
                m.invoke(target, event);
            } catch (InvocationTargetException e) {
                // Unlike Forge's bus, which hands a failure to its exception handler and rethrows
                // it as is, a checked exception from a handler comes out wrapped in
                // RuntimeException here.
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException re) throw re;
                if (cause instanceof Error err) throw err;
                throw new RuntimeException(cause);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        };
        add(new Listener(params[0], filter, sub.priority(), sub.receiveCanceled(), call, listeners.size()));
    }

    @Override
    public <T extends Event> void addListener(TypedListener<T> consumer) {
        addListener(EventPriority.NORMAL, false, eventTypeOf(consumer), consumer);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Class<T> eventType, Consumer<T> consumer) {
        add(new Listener(eventType, null, priority, receiveCanceled, e -> consumer.accept((T) e), listeners.size()));
    }

    private void add(Listener listener) {
        listeners.add(listener);
        byEventClass.clear();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Event> Class<T> eventTypeOf(TypedListener<T> consumer) {
        try {
            Method writeReplace = consumer.getClass().getDeclaredMethod("writeReplace");
            writeReplace.setAccessible(true);
            SerializedLambda lambda = (SerializedLambda) writeReplace.invoke(consumer);
            String desc = lambda.getInstantiatedMethodType();
            String param = desc.substring(desc.indexOf('(') + 2, desc.indexOf(';')).replace('/', '.');
            return (Class<T>) Class.forName(param, false, consumer.getClass().getClassLoader());
        } catch (ReflectiveOperationException | ClassCastException | StringIndexOutOfBoundsException e) {
            throw new IllegalArgumentException("Cannot find the event type of listener " + consumer, e);
        }
    }

    @Override
    public boolean post(Event event) {
        List<Listener> chosen = byEventClass.computeIfAbsent(event.getClass(), c -> {
            List<Listener> list = new ArrayList<>();
            for (Listener l : listeners) {
                if (l.eventType().isAssignableFrom(c)) list.add(l);
            }
            list.sort(ORDER);
            return list;
        });
        for (Listener l : chosen) {
            if (event.isCanceled() && !l.receiveCanceled()) continue;
            if (l.accepts(event)) l.call().accept(event);
        }
        return event.isCanceled();
    }

    @Override
    public String toString() {
        return "EventBus[" + name + "]";
    }
}
