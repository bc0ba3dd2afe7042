// Stand-in for the Bukkit API, not the real one: runs each task once its delay in ticks (20 a second) has passed.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {
    private final Map<Runnable, Long> tasks = new LinkedHashMap<>();
    private final List<Runnable> ids = new ArrayList<>();
    private long tick;

    public int scheduleSyncDelayedTask(JavaPlugin plugin, Runnable task, long delay) {
        tasks.put(task, tick + delay);
        ids.add(task);
        return ids.size();
    }

    public void cancelTask(int id) {
        // An id never handed out throws here, unlike Bukkit, which ignores it.
        tasks.remove(ids.get(id - 1));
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
