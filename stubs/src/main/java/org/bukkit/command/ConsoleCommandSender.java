/* Stand-in for the game server's API (Bukkit/Spigot): only the members this plug-in calls. */
package org.bukkit.command;

public interface ConsoleCommandSender extends CommandSender {
}
