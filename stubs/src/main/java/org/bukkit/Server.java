/* Stand-in for the game server's API (Bukkit/Spigot): only the members this plug-in calls. */
package org.bukkit;

import java.util.Collection;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;

public interface Server {
    Collection<? extends Player> getOnlinePlayers();

    int getMaxPlayers();

    ConsoleCommandSender getConsoleSender();

    PluginManager getPluginManager();
}
