// Stand-in for Minecraft's BlockableEventLoop: written from this mod's calls, not the real class.
package net.minecraft.util.thread;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

/** A thread's task queue: work from other threads waits for runAllTasks on the owner thread. */
public abstract class BlockableEventLoop<R extends Runnable> implements Executor {
    private final Queue<Runnable> pending = new ConcurrentLinkedQueue<>();

    protected abstract Thread getRunningThread();

    public boolean isSameThread() { return Thread.currentThread() == getRunningThread(); }

    /**
     * Tasks are queued and run as given here, while Minecraft wraps each one into R first.
     */
    @Override public void execute(Runnable task) {
        if (isSameThread()) task.run();
        else pending.add(task);
    }

    public void runAllTasks() {
        Runnable task;
        while ((task = pending.poll()) != null) task.run();
    }
}
