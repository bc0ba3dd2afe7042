// Stand-in for the Bukkit API, not the real one: fired before a player's chat is broadcast.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerChatEvent extends PlayerEvent {
    public PlayerChatEvent(Player player) {
        super(player);
    }
}
