// Stand-in for Paper's API (not Paper): tasks counted in server ticks, run by tick() on the main
// thread in the order they fall due.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.PriorityQueue;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
    private record Task(long due, long seq, Runnable run) {}

    private final PriorityQueue<Task> queue = new PriorityQueue<>(
            (a, b) -> a.due() != b.due() ? Long.compare(a.due(), b.due()) : Long.compare(a.seq(), b.seq()));
    private long tick, seq;

    /** On the next tick. */
    public void runTask(Plugin plugin, Runnable task) { runTaskLater(plugin, task, 1); }

    public synchronized void runTaskLater(Plugin plugin, Runnable task, long delay) {
        queue.add(new Task(tick + Math.max(1, delay), seq++, task));
    }

    /** One server tick: runs each task due by now; one that throws is reported and the rest still run. */
    public void tick() {
        List<Task> due = new ArrayList<>();
        synchronized (this) {
            tick++;
            while (!queue.isEmpty() && queue.peek().due() <= tick) due.add(queue.poll());
        }
        for (Task task : due) {
            try {
                task.run().run();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }
}
