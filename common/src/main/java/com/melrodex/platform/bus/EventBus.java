package com.melrodex.platform.bus;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

/**
 * A simple event bus. Listeners are registered per event class; a posted event reaches the
 * listeners of its class and of every {@link Event} superclass, in priority order.
 *
 * <p>The resolved listener list per posted class is cached and cleared whenever a listener is
 * added.
 */
public final class EventBus {
    /** The shared bus for gameplay events. */
    public static final EventBus GAME = new EventBus();

    /**
     * The handler's unchecked cast holds because a listener only ever receives events of its
     * registered class or a subclass.
     */
    private record Listener(EventPriority priority, boolean receiveCanceled, Consumer<Event> handler) {
    }

    /**
     * byType holds registrations per exact event class. resolved caches the merged, sorted list
     * per posted class.
     */
    private final Map<Class<?>, List<Listener>> byType = new ConcurrentHashMap<>();
    private final Map<Class<?>, List<Listener>> resolved = new ConcurrentHashMap<>();

    /** Subscribe to events of {@code eventClass} at {@link EventPriority#NORMAL}, ignoring canceled events. */
    public <T extends Event> void addListener(Class<T> eventClass, Consumer<T> handler) {
        addListener(EventPriority.NORMAL, false, eventClass, handler);
    }

    /** Subscribe to events of {@code eventClass} at {@code priority}, ignoring canceled events. */
    public <T extends Event> void addListener(EventPriority priority, Class<T> eventClass, Consumer<T> handler) {
        addListener(priority, false, eventClass, handler);
    }

    /**
     * Synchronized so concurrent registrations cannot corrupt the per-class ArrayList in byType.
     */
    @SuppressWarnings("unchecked")
    public synchronized <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled,
                                                           Class<T> eventClass, Consumer<T> handler) {
        byType.computeIfAbsent(eventClass, k -> new ArrayList<>())
                .add(new Listener(priority, receiveCanceled, e -> handler.accept((T) e)));
        // Any cached merged list may lack the new listener, so the whole cache is dropped and
        // rebuilt on the next post.
        resolved.clear();
    }

    /**
     * Register every {@link SubscribeEvent} method of {@code holder}. Each must be {@code static}
     * and take exactly one {@link Event} subtype.
     */
    public void register(Class<?> holder) {
        // getDeclaredMethods skips inherited methods, so listeners declared in a superclass of
        // holder are not registered.
        for (Method method : holder.getDeclaredMethods()) {
            SubscribeEvent subscribe = method.getAnnotation(SubscribeEvent.class);
            if (subscribe == null) {
                continue;
            }
            if (!Modifier.isStatic(method.getModifiers()) || method.getParameterCount() != 1
                    || !Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                throw new IllegalArgumentException("@SubscribeEvent method must be static with one event parameter: "
                        + method);
            }
            MethodHandle handle;
            try {
                // Lets private listener methods be registered as well.
                method.setAccessible(true);
                handle = MethodHandles.lookup().unreflect(method);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException("Cannot access listener " + method, e);
            }
            @SuppressWarnings("unchecked")
            Class<? extends Event> eventClass = (Class<? extends Event>) method.getParameterTypes()[0];
            // Checked throwables are wrapped so they fit Consumer. Unchecked ones propagate
            // unchanged.
            addListener(subscribe.priority(), subscribe.receiveCanceled(), eventClass, event -> {
                try {
                    handle.invoke(event);
                } catch (RuntimeException | Error e) {
                    throw e;
                } catch (Throwable t) {
                    throw new RuntimeException(t);
                }
            });
        }
    }

    /** Whether any listener would receive an event of {@code eventClass}. */
    public boolean hasListeners(Class<? extends Event> eventClass) {
        return !listeners(eventClass).isEmpty();
    }

    /** Dispatch {@code event} to the listeners of its class and superclasses, in priority order, and return it. */
    public <T extends Event> T post(T event) {
        // The flag is checked before each listener. Once a listener cancels, every later listener
        // that does not receive canceled events is skipped.
        for (Listener listener : listeners(event.getClass())) {
            if (event.canceled && !listener.receiveCanceled()) {
                continue;
            }
            listener.handler().accept(event);
        }
        return event;
    }

    private List<Listener> listeners(Class<?> eventClass) {
        return resolved.computeIfAbsent(eventClass, posted -> {
            // Collect listeners for the posted class and every Event supertype, so subscribing
            // to a base event also receives posts of its subclasses.
            List<Listener> merged = new ArrayList<>();
            // The walk stops at the first non-Event class. Listeners registered on interfaces or
            // Object are never reached.
            for (Class<?> c = posted; c != null && Event.class.isAssignableFrom(c); c = c.getSuperclass()) {
                List<Listener> own = byType.get(c);
                if (own != null) {
                    merged.addAll(own);
                }
            }
            // List.sort is stable. Within one priority, the posted class's listeners run before
            // its superclasses' listeners, each in registration order.
            merged.sort(Comparator.comparing(Listener::priority));
            // An immutable copy, so a post already iterating it is unaffected by later
            // registrations.
            return List.copyOf(merged);
        });
    }
}
