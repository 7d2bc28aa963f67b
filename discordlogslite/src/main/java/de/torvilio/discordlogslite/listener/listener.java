/*
 * Turns Bukkit player and block events into embeds and posts each one through a WebhookAPI built
 * from the configured Webhook-URL. Every handler first checks its own Enable.* switch in the
 * configuration captured at construction. It then builds a single embed titled with Server-Name,
 * looks up the colour by reflection on java.awt.Color, adds a footer holding the time from uhr()
 * and the configured server ID, and calls execute. Enable.showIps and Enable.showUUID decide
 * whether the player's IP and UUID appear. On join, isUpToDate reads a remote page, and players
 * with a permission get a clickable notice when a newer version is listed.
 */
package de.torvilio.discordlogslite.listener;

import de.torvilio.discordlogslite.Main.Main;
import de.torvilio.discordlogslite.WebhookAPI;

import java.awt.Color;
import java.io.IOException;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Scanner;

import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerAdvancementDoneEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerLevelChangeEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class listener implements Listener{
	
	
	/**
	 * These fields are evaluated once, when the listener is constructed: cfg and prefix keep the
	 * objects fetched then.
	 */
	FileConfiguration cfg = Main.getInstance().getConfig();
	String prefix = Main.getPlugin().prefix;
	
	// Every footer shows the time that this gives: the moment its event is logged.
	String uhr() {
		long millisecs = System.currentTimeMillis();
		SimpleDateFormat sdf = new SimpleDateFormat("MMM dd. yyyy HH:mm");
		Date resultdate = new Date(millisecs);
		return sdf.format(resultdate);
	}
	
	@EventHandler
	public void onJoin(PlayerJoinEvent e) {
		
		// Every handler re-reads its switch on each event, but from the cfg object held since
		// construction, so any later config reload is only seen if it updates that same object.
		if(cfg.getBoolean("Enable.JoinLog") == true) {
			 
			
			// Each event gets its own WebhookAPI instance, so embeds from separate events are
			// never batched together.
			WebhookAPI webhook = new WebhookAPI(cfg.getString("Webhook-URL"));
			Player p = e.getPlayer();
			
			
			// The version check runs only for players holding discordlogslite.uptodate, and it
			// reads the remote page again on every such join before the join embed is sent.
			if(p.hasPermission("discordlogslite.uptodate") == true) {
				if(this.isUpToDate() == false) {
					// The configured prefix comes first, followed by a red legacy-coloured text;
					// clicking opens the download page and hovering shows the hint.
					TextComponent c = new TextComponent(prefix + "§cis Outdated");
					c.setClickEvent(new ClickEvent(ClickEvent.Action.OPEN_URL, "https://dev.bukkit.org/projects/discordlogslite/files"));
					c.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, TextComponent.fromLegacyText("Click to Download newest Version")));
					p.spigot().sendMessage(c);
					
				}
			}
			int playerCount = Bukkit.getOnlinePlayers().size();
			
			java.awt.Color color;
			try {
			    // Embed-Color must name a public static field of java.awt.Color, such as RED or
			    // red. An unknown name, a missing key (getField throws on null) or any other
			    // failure falls into the catch and leaves color null.
			    Field f = Class.forName("java.awt.Color").getField(cfg.getString("Embed-Color"));
			    color = (java.awt.Color) f.get(null);
			} catch (Exception ce) {
			    color = null;
			}
			
			String ips = "HIDDEN";
			if(cfg.getBoolean("Enable.showIps") == true) {
				InetAddress ip = p.getAddress().getAddress();
				ips = ip.toString().replace("/", "");
			}
			// The two branches send the same embed except that this one adds a UUID field first; a
			// failed send is only printed and does not stop the join.
			if(cfg.getBoolean("Enable.showUUID") == true) {
				webhook.addEmbed(new WebhookAPI.EmbedObject()
					.setTitle(cfg.getString("Server-Name") + "  " + p.getName() + " Joined the Server")
					.addField("UUID:", p.getUniqueId() + "  ", false)
					.addField("Player IP:", ips + "  ", false)
					.addField("Playerlist:", playerCount + "/" + Bukkit.getMaxPlayers(), false)
					.setFooter(uhr() +" | ServerID: " +cfg.getString("ServerSettings.0x187187"), null)
					.setColor(color));
				
				
					try {
						webhook.execute();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
			}
			else {
				webhook.addEmbed(new WebhookAPI.EmbedObject()
						.setTitle(cfg.getString("Server-Name") + "  " + p.getName() + " Joined the Server")
						.addField("Player IP:", ips + "  ", false)
						.addField("Playerlist:", playerCount + "/" + Bukkit.getMaxPlayers(), false)
						.setFooter(uhr() +" | ServerID: " +cfg.getString("ServerSettings.0x187187"), null)
						.setColor(color));
					
					
						try {
							webhook.execute();
						} catch (IOException e1) {
							e1.printStackTrace();
						}
			}
			
			
			
			
		}
		
	}
	@EventHandler
	public void onQuit(PlayerQuitEvent e) {
		if(cfg.getBoolean("Enable.QuitLog") == true) {
			
		
		WebhookAPI webhook = new WebhookAPI(cfg.getString("Webhook-URL"));
		Player p = e.getPlayer();
		// While the quit event runs, the leaving player is typically still counted among the
		// online players, so this count can include them.
		int playerCount = Bukkit.getOnlinePlayers().size();
		String ips = "HIDDEN";
		if(cfg.getBoolean("Enable.showIps") == true) {
			InetAddress ip = p.getAddress().getAddress();
			ips = ip.toString().replace("/", "");
		}
		java.awt.Color color;
		try {
		    Field f = Class.forName("java.awt.Color").getField(cfg.getString("Embed-Color"));
		    color = (java.awt.Color) f.get(null);
		} catch (Exception ce) {
		    color = null;
		}
		if(cfg.getBoolean("Enable.showUUID") == true) {
			webhook.addEmbed(new WebhookAPI.EmbedObject()
					.setTitle(cfg.getString("Server-Name") + "  " + p.getName() + " Left the Server")
					.addField("UUID:", p.getUniqueId() + "  " , false)
					.addField("Player IP:", ips + "  ", false)
					.addField("Playerlist:", playerCount + "/" + Bukkit.getMaxPlayers(), false)
					.setFooter(uhr() + " | ServerID: " +cfg.getString("ServerSettings.0x187187"), null)
					.setColor(color));
			
			
				try {
					webhook.execute();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
		}
		else {
			webhook.addEmbed(new WebhookAPI.EmbedObject()
					.setTitle(cfg.getString("Server-Name") + "  " + p.getName() + " Left the Server")
					.addField("Player IP:", ips + "  ", false)
					.addField("Playerlist:", playerCount + "/" + Bukkit.getMaxPlayers(), false)
					.setFooter(uhr() + " | ServerID: " +cfg.getString("ServerSettings.0x187187"), null)
					.setColor(color));
			
			
				try {
					webhook.execute();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
		}

			
		}
	}
	
	@EventHandler
	public void onDie(PlayerDeathEvent e) {
		if(cfg.getBoolean("Enable.DeathLog") == true) {
			WebhookAPI webhook = new WebhookAPI(cfg.getString("Webhook-URL"));
			// The dead entity is a Player already; getPlayer returns that same player, so Target
			// and the killer lookup refer to the one who died.
			Player Target = e.getEntity().getPlayer();
			
			Player Killer = e.getEntity().getPlayer().getKiller();
		
			// Block coordinates separated by two spaces, e.g. a death at x 12.7, y 64.0, z -29.3
			// gives "12  64  -30" because getBlockX/Z floor.
			String loc = Target.getLocation().getBlockX() + "  " + Target.getLocation().getBlockY() + "  " + Target.getLocation().getBlockZ();
			String ips = "HIDDEN";
			if(cfg.getBoolean("Enable.showIps") == true) {
			InetAddress ip = e.getEntity().getAddress().getAddress();
			ips = ip.toString().replace("/", "");
			}
			
			java.awt.Color color;
			try {
				Field f = Class.forName("java.awt.Color").getField(cfg.getString("Embed-Color"));
			    color = (java.awt.Color) f.get(null);
			} catch (Exception ce) {
			    color = null;
			}
			
			// A null killer means no player killed them (fall, mob, lava), so the Weapon field is
			// left out; otherwise it shows the material the killer holds in hand.
			if(e.getEntity().getPlayer().getKiller() == null) {
				webhook.addEmbed(new WebhookAPI.EmbedObject()
						.setTitle(cfg.getString("Server-Name") + "  " + Target.getName() + " died")
						.addField("Player IP:", ips + "  ", false)
						.addField("Location:", loc , false)
						.addField("Reason:", e.getDeathMessage() , false)
						.setFooter(uhr() + " | ServerID: " +cfg.getString("ServerSettings.0x187187"), null)
						.setColor(color));
			}
			else {
			
			
			webhook.addEmbed(new WebhookAPI.EmbedObject()
					.setTitle(cfg.getString("Server-Name") + "  " + Target.getName() + " died")
					.addField("Player IP:", ips + "  ", false)
					.addField("Location:", loc , false)
					.addField("Reason:", e.getDeathMessage() , false)
					.addField("Weapon:", Killer.getItemInHand().getType() + "  ", false)
					.setFooter(uhr() + " | ServerID: " +cfg.getString("ServerSettings.0x187187"), null)
					.setColor(color));
			}
			try {
				webhook.execute();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			
		}
	}
	@EventHandler
	public void onChat(AsyncPlayerChatEvent e) {
		if(cfg.getBoolean("Enable.ChatLog") == true) {
			WebhookAPI webhook = new WebhookAPI(cfg.getString("Webhook-URL"));
			Player p = e.getPlayer();
			String ips = "HIDDEN";
			if(cfg.getBoolean("Enable.showIps") == true) {
			InetAddress ip = p.getAddress().getAddress();
			ips = ip.toString().replace("/", "");
			}
			java.awt.Color color;
			try {
			    Field f = Class.forName("java.awt.Color").getField(cfg.getString("Embed-Color"));
			    color = (java.awt.Color) f.get(null);
			} catch (Exception ce) {
			    color = null;
			}
			
			webhook.addEmbed(new WebhookAPI.EmbedObject()
					.setTitle(cfg.getString("Server-Name") + "  " + e.getPlayer().getName() + " Chat:")
					.addField("Message:", e.getMessage(), false)
					.addField("Player IP:", ips + "  ", false)
					.setFooter(uhr() +" | ServerID: " +cfg.getString("ServerSettings.0x187187"), null)
					.setColor(color));
			try {
				webhook.execute();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
	}
	
	@EventHandler
	public void OnCommand(PlayerCommandPreprocessEvent e) {
		if(cfg.getBoolean("Enable.CommandLog") == true) {
			WebhookAPI webhook = new WebhookAPI(cfg.getString("Webhook-URL"));
			Player p = e.getPlayer();
			String ant = null;
			String ips = "HIDDEN";
			if(cfg.getBoolean("Enable.showIps") == true) {
			InetAddress ip = p.getAddress().getAddress();
			ips = ip.toString().replace("/", "");
			}
			// ant always ends up "Yes" or "No", since the second test is exactly the negation of
			// the first.
			if(e.getPlayer().isOp()) {
				ant = "Yes";
			 }else
				if(e.getPlayer().isOp() == false) {
					ant = "No";
				}
			java.awt.Color color;
			try {
			    Field f = Class.forName("java.awt.Color").getField(cfg.getString("Embed-Color"));
			    color = (java.awt.Color) f.get(null);
			} catch (Exception ce) {
			    color = null;
			}
			
			webhook.addEmbed(new WebhookAPI.EmbedObject()
					.setTitle(cfg.getString("Server-Name") + "  " + p.getName() + " Executed Command: ")
					.addField("Command:", e.getMessage(), false)
					.addField("Is Player OP: ", ant, false)
					.addField("Player IP:", ips + "  ", false)
					.setFooter(uhr() + " | ServerID: " +cfg.getString("ServerSettings.0x187187"), null)
					.setColor(color));
			try {
				webhook.execute();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			
		}
	}
	@EventHandler
	public void OnXp(PlayerLevelChangeEvent e) {
		if(cfg.getBoolean("Enable.XpLog") == true) {
		
		WebhookAPI webhook = new WebhookAPI(cfg.getString("Webhook-URL"));
		Player p = e.getPlayer();
		java.awt.Color color;
		try {
		    Field f = Class.forName("java.awt.Color").getField(cfg.getString("Embed-Color"));
		    color = (java.awt.Color) f.get(null);
		} catch (Exception ce) {
		    color = null;
		}
		
		// Despite the XP labels, both fields carry experience levels: e.g. levelling from 4 to 5
		// shows OldXP "4" and NewXP "5".
		webhook.addEmbed(new WebhookAPI.EmbedObject()
				.setTitle(cfg.getString("Server-Name") + "  " + p.getName() + " Changed xp:")
				.addField("OldXP:", e.getOldLevel() + "  ", false)
				.addField("NewXP:", e.getNewLevel() + "  ", false)
				.setFooter(uhr() + " | ServerID: " +cfg.getString("ServerSettings.0x187187"), null)
				.setColor(color));
				try {
					webhook.execute();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				
			}
		}
	
	@EventHandler
	public void OnAchivmet(PlayerAdvancementDoneEvent e) {
		if(cfg.getBoolean("Enable.AdvancementLog") == true) {
		WebhookAPI webhook = new WebhookAPI(cfg.getString("Webhook-URL"));
		// Keys containing "recipes" are recipe unlocks, which would otherwise flood the log, so
		// only real advancements are posted.
		if(e.getAdvancement().getKey().getKey().contains("recipes") == false) {


		// replaceFirst only changes keys in the adventure tab, e.g. "adventure/kill_a_mob" becomes
		// "  kill_a_mob", while "story/mine_stone" passes through unchanged.
		String adv = e.getAdvancement().getKey().getKey().replaceFirst("adventure/","  "  );
			
		
		java.awt.Color color;
		try {
		    Field f = Class.forName("java.awt.Color").getField(cfg.getString("Embed-Color"));
		    color = (java.awt.Color) f.get(null);
		} catch (Exception ce) {
		    color = null;
		}
		
		webhook.addEmbed(new WebhookAPI.EmbedObject()
				.setTitle(cfg.getString("Server-Name") + "  " + e.getPlayer().getName() + " got new Advancement")
				.addField("Advancement:", adv , false)
				.setFooter(uhr() + " | ServerID: " +cfg.getString("ServerSettings.0x187187"), null)
				.setColor(color));
		
		
		
			try {
				webhook.execute();
									
			
			} catch (IOException e1) {
				
				e1.printStackTrace();
				
			}
				
			}
		}
	}
	
	@EventHandler
	public void OnPlace(BlockPlaceEvent e) {
		if(cfg.getBoolean("Enable.BlockPlaceLog") == true) {
		WebhookAPI webhookplayerplace = new WebhookAPI(cfg.getString("Webhook-URL"));
			
		// Uses the placed block's own location, floored to block coordinates, not the player's
		// position.
		String loc = e.getBlock().getLocation().getBlockX() + "  " +e.getBlock().getLocation().getBlockY() + "  " +e.getBlock().getLocation().getBlockZ();
		
		
		java.awt.Color color;
		try {
		    Field f = Class.forName("java.awt.Color").getField(cfg.getString("Embed-Color"));
		    color = (java.awt.Color) f.get(null);
		} catch (Exception ce) {
		    color = null;
		}
		
		webhookplayerplace.addEmbed(new WebhookAPI.EmbedObject()
				.setTitle(cfg.getString("Server-Name") + "  " + e.getPlayer().getName() + " Placed a block")
				.addField("Block Type:", e.getBlock().getType() + "  " , false)
				.addField("Location:", loc , false)
				.setFooter(uhr() + " | ServerID: " +cfg.getString("ServerSettings.0x187187"), null)
				.setColor(color));
				
			
			try {
				webhookplayerplace.execute();
				
			} catch (IOException e1) {
				// On a send failure only this line is printed, with the exception as its cause.
				System.out.println("Blockplace logs overloaded: " + e1);
			}
		 
		
	}
	}
	
	@EventHandler
	public void OnBreak(BlockBreakEvent e) {
		if(cfg.getBoolean("Enable.BlockBreakLog") == true) {
		WebhookAPI webhookplayerbreak = new WebhookAPI(cfg.getString("Webhook-URL"));
		
			String loc = e.getBlock().getLocation().getBlockX() + "  " +e.getBlock().getLocation().getBlockY() + "  " +e.getBlock().getLocation().getBlockZ();
			// The held item is read when the break event fires, so tool shows the material in the
			// main hand, e.g. DIAMOND_PICKAXE, or AIR when empty-handed.
			String tool = e.getPlayer().getItemInHand().getType() + "";
			
			java.awt.Color color;
			try {
			    Field f = Class.forName("java.awt.Color").getField(cfg.getString("Embed-Color"));
			    color = (java.awt.Color) f.get(null);
			} catch (Exception ce) {
			    color = null;
			}
			
			webhookplayerbreak.addEmbed(new WebhookAPI.EmbedObject()
					.setTitle(cfg.getString("Server-Name") + "  " + e.getPlayer().getName() + " broke a block")
					.addField("Block Type:", e.getBlock().getType() + "  "  , false)
					.addField("Location:", loc , false)
					.addField("Tool:", tool , false)
					.setFooter(uhr() + " | ServerID: " +cfg.getString("ServerSettings.0x187187"), null)
					.setColor(color));
			
				try {
					webhookplayerbreak.execute();
				} catch (IOException e1) {
					// As with placement, a failed send prints only this line, with the exception.
					System.out.println("Blockbreak logs overloaded: " + e1);
				}
			
			
				}
	}
	
	
	/**
	 * Returns false only when the fetched page advertises the next version; any failure to build
	 * the URL or open the stream returns true, so no outdated notice appears.
	 */
	public boolean isUpToDate() {

		
		java.util.Base64.Decoder decoder = java.util.Base64.getDecoder(); 
		
		// The address of the version page is stored Base64-encoded and decoded at runtime. The
		// bytes are turned into a string using the platform default charset.
		String dStr = new String(decoder.decode("aHR0cHM6Ly9sb2Nhc3Ryby5kZS9kZXYvZGlzY29yZGxvZ3NsaXRlbG9nZ2VyLmh0bWw="));
		
		URL url = null;
		try {
			url = new URL(dStr);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		Scanner sc = null;
		try {
			// If the URL failed to parse, url is null here and openStream would throw a
			// NullPointerException that this catch for IOException does not handle.
			sc = new Scanner(url.openStream());
		} catch (IOException e) {
			e.printStackTrace();
		}
		// without a readable page there is nothing to compare against
		if(sc == null) {
			return true;
		}
		// Scanner.next() drops all whitespace, so tokens are joined directly: a page reading
		// "Update 1.5" becomes "Update1.5" in the buffer.
		StringBuffer sb = new StringBuffer();
		 while(sc.hasNext())
		    {
		         sb.append(sc.next());
		    }
		    sc.close();
		    String result = sb.toString();
		    
		    // Removes every HTML tag, e.g. "<b>Update1.5</b>" becomes "Update1.5", so markup
		    // around the marker does not block the match.
		    result = result.replaceAll("<[^>]*>", "");
		    
		    // the page announces a newer release as "Update<version + 0.1>"
		    Double nextV = new BigDecimal(Float.parseFloat(Main.getInstance().getDescription().getVersion()) + 0.1).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
		   
		    // Double.toString renders 1.5 as "1.5", so the search string is "Update1.5"; a version
		    // with two decimals, such as 1.45, is rounded to one before comparing.
		    if(result.contains("Update" + nextV)) {
		    	return false;
		    }
		    else {
		    	return true;
		    }
		
		
	}
}
