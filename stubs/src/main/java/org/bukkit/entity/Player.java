/* Stand-in for the game server's API (Bukkit/Spigot): only the members this plug-in calls. */
package org.bukkit.entity;

import java.net.InetSocketAddress;
import java.util.UUID;
import net.md_5.bungee.api.chat.BaseComponent;
import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.ItemStack;

public interface Player extends CommandSender {
    String getName();

    UUID getUniqueId();

    InetSocketAddress getAddress();

    /** An op holds every permission; another player none. */
    boolean hasPermission(String name);

    boolean isOp();

    Location getLocation();

    Player getKiller();

    ItemStack getItemInHand();

    Player getPlayer();

    Spigot spigot();

    abstract class Spigot {
        public abstract void sendMessage(BaseComponent component);
    }
}
