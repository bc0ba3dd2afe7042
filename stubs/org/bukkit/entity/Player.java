// Stand-in for the Bukkit API, not the real one: an online player, who holds permissions when op.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.command.CommandSender;

public class Player extends CommandSender {
    public Location location = new Location(0, 0, 0);
    public boolean op, teleported;

    public Player(String name) {
        super(name);
    }

    @Override
    public boolean hasPermission(String permission) {
        return op;
    }

    public Location getLocation() {
        return location;
    }

    public void teleport(Location location) {
        this.location = location;
        teleported = true;
    }
}
