// Stand-in server: the scheduler behind the stand-in API, with the main thread and the async task threads.
package standin;

import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.LockSupport;
import java.util.logging.Level;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

/**
 * Runs queued jobs on its own main thread and counts ticks only when tick() is called (by run() or
 * callers), unlike a real Bukkit server, which ticks 20 times a second on its own; each tick picks
 * the due tasks under the object lock, runs sync ones in place and hands async ones to a daemon
 * pool, whose running count awaitAsyncIdle waits on.
 */
final class StandInScheduler implements BukkitScheduler {
    private final AtomicInteger ids = new AtomicInteger(1), threads = new AtomicInteger();
    private final List<Task> tasks = new ArrayList<>();
    private final BlockingQueue<Runnable> jobs = new LinkedBlockingQueue<>();
    private final ExecutorService async = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "Stand-in async task " + threads.incrementAndGet());
        t.setDaemon(true);
        return t;
    });
    private final Thread main = new Thread(this::loop, "Server thread");
    private volatile boolean running = true;
    private volatile long tick;
    private int asyncActive;
    private long asyncDone;

    StandInScheduler() {
        main.setDaemon(true);
        main.start();
    }

    private void loop() {
        while (running) {
            try {
                Runnable job = jobs.poll(100, TimeUnit.MILLISECONDS);
                if (job != null) job.run();
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    boolean isMainThread() { return Thread.currentThread() == main; }

    /** Runs the job on the main thread and waits for it; its exception is thrown here. */
    <T> T callSync(Callable<T> job) {
        FutureTask<T> f = new FutureTask<>(job);
        if (isMainThread()) f.run(); else jobs.add(f);
        return result(f);
    }

    void sync(Runnable job) { callSync(Executors.callable(job)); }

    /** Runs the job on an async task thread and waits for it. */
    void async(Runnable job) { result(async.submit(job)); }

    private static <T> T result(Future<T> f) {
        try {
            return f.get();
        } catch (ExecutionException e) {
            if (e.getCause() instanceof RuntimeException r) throw r;
            if (e.getCause() instanceof Error err) throw err;
            throw new CompletionException(e.getCause());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new CancellationException("interrupted");
        }
    }

    /**
     * One tick on the main thread: runs the sync tasks that are due, then starts the due async ones
     * (so a task scheduled for this tick never runs alongside the tick's own work).
     */
    void tick() {
        long now = ++tick;
        List<Task> due = new ArrayList<>();
        synchronized (this) {
            tasks.removeIf(t -> t.cancelled);
            for (Task t : tasks) if (t.next <= now) due.add(t);
            due.sort(Comparator.comparingLong((Task t) -> t.next).thenComparingInt(t -> t.id));
            for (Task t : due) if (t.period > 0) t.next = now + t.period; else tasks.remove(t);
        }
        for (Task t : due) if (t.sync && !t.cancelled) t.runLogged();
        for (Task t : due) if (!t.sync && !t.cancelled) startAsync(t);
    }

    /** Lets the server run that many ticks, 20 a second. */
    void run(long ticks) {
        long start = System.nanoTime();
        for (long i = 1; i <= ticks; i++) {
            long wait = start + i * 50_000_000L - System.nanoTime();
            if (wait > 0) LockSupport.parkNanos(wait);
            sync(this::tick);
        }
    }

    private void startAsync(Task t) {
        synchronized (this) { asyncActive++; }
        async.execute(() -> {
            try {
                t.runLogged();
            } finally {
                synchronized (this) { asyncActive--; asyncDone++; notifyAll(); }
            }
        });
    }

    synchronized long asyncDone() { return asyncDone; }

    /** Waits (at most 10 s) until no async task runs; false on time-out. */
    synchronized boolean awaitAsyncIdle() {
        long end = System.currentTimeMillis() + 10_000;
        while (asyncActive > 0) {
            long left = end - System.currentTimeMillis();
            if (left <= 0) return false;
            try { wait(left); } catch (InterruptedException e) { Thread.currentThread().interrupt(); return false; }
        }
        return true;
    }

    void shutdown() {
        running = false;
        main.interrupt();
        async.shutdownNow();
    }

    private Task add(Plugin plugin, Runnable r, long delay, long period, boolean sync) {
        if (plugin == null) throw new IllegalArgumentException("Plugin cannot be null");
        if (r == null) throw new IllegalArgumentException("Task cannot be null");
        // This throws IllegalStateException, where CraftBukkit's scheduler throws
        // IllegalPluginAccessException.
        if (!plugin.isEnabled()) throw new IllegalStateException("Plugin attempted to register task while disabled");
        // A period of 0 makes a one-shot task here, unlike CraftBukkit, which turns a period of 0
        // into 1 and runs the task every tick.
        Task t = new Task(ids.getAndIncrement(), plugin, r, sync, period <= 0 ? -1 : period);
        synchronized (this) {
            t.next = tick + Math.max(1, delay);
            tasks.add(t);
        }
        return t;
    }

    @Override public BukkitTask runTask(Plugin p, Runnable r) { return add(p, r, 1, -1, true); }
    @Override public BukkitTask runTaskLater(Plugin p, Runnable r, long delay) { return add(p, r, delay, -1, true); }
    @Override public BukkitTask runTaskAsynchronously(Plugin p, Runnable r) { return add(p, r, 0, -1, false); }
    @Override public BukkitTask runTaskTimerAsynchronously(Plugin p, Runnable r, long delay, long period) { return add(p, r, delay, period, false); }
    @Override public int scheduleSyncRepeatingTask(Plugin p, Runnable r, long delay, long period) { return add(p, r, delay, period, true).id; }

    @Override public synchronized void cancelTask(int taskId) {
        for (Task t : tasks) if (t.id == taskId) t.cancelled = true;
    }

    synchronized void cancelTasks(Plugin plugin) {
        for (Task t : tasks) if (t.owner == plugin) t.cancelled = true;
    }

    private final class Task implements BukkitTask {
        final int id;
        final Plugin owner;
        final Runnable runnable;
        final boolean sync;
        final long period;
        long next;
        volatile boolean cancelled;

        Task(int id, Plugin owner, Runnable runnable, boolean sync, long period) {
            this.id = id; this.owner = owner; this.runnable = runnable; this.sync = sync; this.period = period;
        }

        void runLogged() {
            try {
                runnable.run();
            } catch (Throwable e) {
                owner.getLogger().log(Level.WARNING, "Plugin " + owner.getDescription().getFullName() + " generated an exception while executing task " + id, e);
            }
        }

        @Override public int getTaskId() { return id; }
        @Override public boolean isCancelled() { return cancelled; }
        @Override public void cancel() { cancelTask(id); cancelled = true; }
    }
}
