// Stand-in for the Bukkit API, not the real one: a plugin, its settings in plugins/<name>/config.yml over the jar's.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;

public class JavaPlugin {
    /**
     * A plain constructor works here once Bukkit.server is set, whereas Bukkit's JavaPlugin
     * refuses construction outside its plugin class loader.
     */
    private final File configFile = new File("plugins/" + getServer().description.get("name"), "config.yml");
    private FileConfiguration config;

    public Server getServer() {
        return Bukkit.getServer();
    }

    public FileConfiguration getConfig() {
        if (config == null) {
            config = new FileConfiguration();
            config.load(getClass().getResourceAsStream("/config.yml"));
            if (configFile.exists()) {
                try (InputStream in = new FileInputStream(configFile)) {
                    config.load(in);
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
        }
        return config;
    }

    public void saveDefaultConfig() {
        if (!configFile.exists()) {
            try {
                configFile.getParentFile().mkdirs();
                Files.copy(getClass().getResourceAsStream("/config.yml"), configFile.toPath());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        return false;
    }
}
