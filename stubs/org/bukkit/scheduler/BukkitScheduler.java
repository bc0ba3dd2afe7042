// Stand-in for the Bukkit API, not the real one: runs each task once its delay in ticks (20 a second) has passed.
package org.bukkit.scheduler;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {
    private final Map<Runnable, Long> tasks = new LinkedHashMap<>();
    private long tick;

    public void scheduleAsyncDelayedTask(JavaPlugin plugin, Runnable task, long delay) {
        tasks.put(task, tick + delay);
    }

    public void tick() {
        tick++;
        List<Runnable> due = tasks.keySet().stream().filter(task -> tasks.get(task) <= tick).toList();
        for (Runnable task : due) {
            tasks.remove(task);
            task.run();
        }
    }
}
