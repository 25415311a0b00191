// Stand-in for the event bus implementation behind net.neoforged.bus.api.IEventBus, written from the mod's calls.
package net.neoforged.bus.api;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class EventBus implements IEventBus {
    private record Listener(Object owner, Class<?> type, EventPriority priority, boolean receiveCanceled, Consumer<Object> consumer,
                            Map<Class<?>, Boolean> accepts) {
    }

    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    @Override
    public <T extends Event> void addListener(Consumer<T> listener) { addListener(null, listener); }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(Class<T> eventType, Consumer<T> listener) {
        add(new Listener(listener, eventType, EventPriority.NORMAL, false, (Consumer<Object>) (Consumer<?>) listener, new ConcurrentHashMap<>()));
    }

    private void add(Listener listener) {
        int i = 0;
        while (i < listeners.size() && listeners.get(i).priority.ordinal() <= listener.priority.ordinal()) {
            i++;
        }
        listeners.add(i, listener);
    }

    @Override
    public void register(Object target) {
        boolean statics = target instanceof Class<?>;
        for (Class<?> c = statics ? (Class<?>) target : target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                SubscribeEvent sub = m.getAnnotation(SubscribeEvent.class);
                if (sub == null || Modifier.isStatic(m.getModifiers()) != statics) {
                    continue;
                }
                if (m.getParameterCount() != 1 || !Event.class.isAssignableFrom(m.getParameterTypes()[0])) {
                    throw new IllegalArgumentException("Bad @SubscribeEvent method " + m);
                }
                m.setAccessible(true);
                Object receiver = statics ? null : target;
                add(new Listener(target, m.getParameterTypes()[0], sub.priority(), sub.receiveCanceled(), e -> invoke(m, receiver, e), null));
            }
        }
    }

    private static void invoke(Method m, Object receiver, Object event) {
        try {
            m.invoke(receiver, event);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            EventBus.<RuntimeException>rethrow(e.getCause());
        }
    }

    @SuppressWarnings("unchecked")
    private static <X extends Throwable> void rethrow(Throwable t) throws X { throw (X) t; }

    public java.util.Set<Class<?>> registeredClasses() {
        java.util.Set<Class<?>> out = new java.util.LinkedHashSet<>();
        listeners.stream().filter(l -> l.accepts == null).forEach(l -> out.add(l.owner.getClass()));
        return out;
    }

    @Override
    public <T extends Event> T post(T event) {
        for (Listener l : listeners) {
            if (event.canceled && !l.receiveCanceled) {
                continue;
            }
            if (l.type != null) {
                if (l.type.isInstance(event)) {
                    l.consumer.accept(event);
                }
            } else if (l.accepts.getOrDefault(event.getClass(), Boolean.TRUE)) {
                l.accepts.put(event.getClass(), tryAccept(l.consumer, event));
            }
        }
        return event;
    }

    private static boolean tryAccept(Consumer<Object> consumer, Object event) {
        try {
            consumer.accept(event);
            return true;
        } catch (ClassCastException e) {
            StackTraceElement[] trace = e.getStackTrace();
            if (trace.length > 0 && trace[0].getClassName().equals(EventBus.class.getName()) && trace[0].getMethodName().equals("tryAccept")) {
                return false;
            }
            throw e;
        }
    }
}
