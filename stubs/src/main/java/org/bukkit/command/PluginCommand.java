// Stand-in for Paper's API (not Paper): a command that plugin.yml declares.
package org.bukkit.command;

import org.bukkit.plugin.Plugin;

public final class PluginCommand extends Command {
    private CommandExecutor executor;

    public PluginCommand(String name, Plugin owner) {
        super(name);
        if (owner instanceof CommandExecutor own) executor = own;
    }

    public void setExecutor(CommandExecutor executor) { this.executor = executor; }

    public boolean execute(CommandSender sender, String label, String[] args) {
        // Unlike Bukkit, this stub skips the permission check and usage message.
        return executor != null && executor.onCommand(sender, this, label, args);
    }
}
