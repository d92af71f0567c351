// Stand-in for Fabric's Event: written from this mod's calls, not the real class.
package net.fabricmc.fabric.api.event;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public final class Event<T> {
    private final List<T> listeners = new ArrayList<>();
    private final T invoker;

    /** The invoker calls the listeners registered so far, in order, as the callback type says. */
    public Event(Function<List<T>, T> invoker) { this.invoker = invoker.apply(listeners); }

    /**
     * Fabric's phase-ordered register overload is absent here.
     */
    public void register(T listener) { listeners.add(listener); }

    public T invoker() { return invoker; }
}
