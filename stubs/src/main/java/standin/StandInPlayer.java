/* Stand-in for the game server: an online player, whose messages are printed as "[name] text". */
package standin;

import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.UUID;
import net.md_5.bungee.api.chat.BaseComponent;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

class StandInPlayer implements Player {
    private final String name;
    private final InetSocketAddress address;
    private final Set<String> ops;
    private final PrintStream out;
    Location location = new Location(0, 64, 0);
    ItemStack itemInHand = new ItemStack(Material.AIR);
    Player killer;

    StandInPlayer(String name, InetSocketAddress address, Set<String> ops, PrintStream out) {
        this.name = name;
        this.address = address;
        this.ops = ops;
        this.out = out;
    }

    public String getName() {
        return name;
    }

    /** As on a server in offline mode: taken from the name. */
    public UUID getUniqueId() {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public InetSocketAddress getAddress() {
        return address;
    }

    /**
     * Any permission name is answered by op status alone, whereas real servers can grant
     * permissions one by one.
     */
    public boolean hasPermission(String permission) {
        return isOp();
    }

    public boolean isOp() {
        return ops.contains(name);
    }

    public Location getLocation() {
        return location;
    }

    public Player getKiller() {
        return killer;
    }

    public ItemStack getItemInHand() {
        return itemInHand;
    }

    public Player getPlayer() {
        return this;
    }

    public void sendMessage(String message) {
        out.println("[" + name + "] " + message);
    }

    public Spigot spigot() {
        return new Spigot() {
            public void sendMessage(BaseComponent component) {
                String click = component.getClickEvent() == null ? "" : " (click opens " + component.getClickEvent().getValue() + ")";
                StandInPlayer.this.sendMessage(component.toPlainText() + click);
            }
        };
    }
}
