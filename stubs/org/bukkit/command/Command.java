// Stand-in for the Bukkit API, not the real one: a command that plugin.yml declares.
package org.bukkit.command;

public class Command {
    public final String usage;

    public Command(String usage) {
        this.usage = usage;
    }
}
