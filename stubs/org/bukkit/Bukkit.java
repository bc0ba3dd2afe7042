// Stand-in for the Bukkit API, not the real one: only the members the plugin and the stand-in server call.
package org.bukkit;

public class Bukkit {
    static Server server;

    public static Server getServer() {
        return server;
    }
}
