// Stand-in for Paper's API (not Paper): the base of a plug-in's main class. The server that loads
// it (standin.StandInServer) gives it its data folder, logger and commands before onEnable.
package org.bukkit.plugin.java;

import java.io.File;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.command.CommandExecutor;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin, CommandExecutor {
    private File dataFolder;
    private Logger logger;
    private Map<String, PluginCommand> commands = Map.of();

    public final void init(File dataFolder, Logger logger, Map<String, PluginCommand> commands) {
        this.dataFolder = dataFolder;
        this.logger = logger;
        this.commands = commands;
    }

    public void onEnable() {}

    public File getDataFolder() { return dataFolder; }

    public Logger getLogger() { return logger; }

    /** The command of that name that plugin.yml declares, or null. */
    public PluginCommand getCommand(String name) { return commands.get(name); }
}
