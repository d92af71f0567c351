// Stand-in for NeoForge's FMLClientSetupEvent: written from this mod's calls, not the real class.
package net.neoforged.fml.event.lifecycle;

import java.util.ArrayList;
import java.util.List;
import net.neoforged.bus.api.Event;

public class FMLClientSetupEvent extends Event {
    public final List<Runnable> work = new ArrayList<>();

    /**
     * This only stores the task and returns no future. NeoForge's enqueueWork returns a
     * CompletableFuture and runs the task on the main thread.
     */
    public void enqueueWork(Runnable task) { work.add(task); }
}
