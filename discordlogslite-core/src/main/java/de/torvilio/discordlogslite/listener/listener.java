/*
 * Posts a Discord webhook embed for player joins, quits, deaths, chat, commands, level changes,
 * advancements and block place/break, each gated by its own Enable.* flag in the plugin config.
 * Every handler builds a fresh WebhookAPI from Webhook-URL and adds one embed titled with
 * Server-Name and the player name. It fills fields from the event, adds a footer with uhr()'s time
 * and a server ID from the config, and then posts the embed inside the handler itself. Player IPs
 * appear only when Enable.showIps is true, and HIDDEN is shown otherwise. On join, the handler
 * also warns players who have permission when isUpToDate reports a newer release.
 */
package de.torvilio.discordlogslite.listener;

import de.torvilio.discordlogslite.Main.Main;
import de.torvilio.discordlogslite.WebhookAPI;
import de.torvilio.discordlogslite.WebhookAPI.EmbedObject;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Base64.Decoder;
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

public class listener implements Listener {

		/**
		 * Read once when the listener is constructed; every handler reads its flags and strings
		 * from this same configuration object.
		 */
		FileConfiguration cfg = Main.getInstance().getConfig();
		/**
		 * Used only for the outdated notice sent on join.
		 */
		String prefix = Main.getPlugin().prefix;

		// The footer's time: the moment the event is logged.
		String uhr() {
			long millisecs = System.currentTimeMillis();
			// Pattern gives the month abbreviation, day, year and 24-hour time, in the JVM's
			// default locale and time zone.
			SimpleDateFormat sdf = new SimpleDateFormat("MMM dd. yyyy HH:mm");
			Date resultdate = new Date(millisecs);
			return sdf.format(resultdate);
		}
		
	@EventHandler
	public void onJoin(PlayerJoinEvent e) {
		if (cfg.getBoolean("Enable.JoinLog")) {	
		WebhookAPI webhook = new WebhookAPI(cfg.getString("Webhook-URL"));
		Player p = e.getPlayer();
		// Because this sits inside the JoinLog check, the update notice only appears when join
		// logging is enabled and the player has discordlogslite.uptodate.
		if (p.hasPermission("discordlogslite.uptodate")) {
			if(isUpToDate() == false ) {
				TextComponent c = new TextComponent(prefix + "§cis Outdated");
				c.setClickEvent(new ClickEvent(ClickEvent.Action.OPEN_URL, "https://dev.bukkit.org/projects/discordlogslite/files"));
				c.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, TextComponent.fromLegacyText("Click to Download newest Version")));
				p.spigot().sendMessage(c);				
			}
		}
			int playerCount = Bukkit.getOnlinePlayers().size();
			String ips = "HIDDEN";
			if(cfg.getBoolean("Enable.showIps")) {
			InetAddress ip = p.getAddress().getAddress();
			ips = ip.toString().replace("/", ""); 
		}
			// Playerlist shows online over max players, e.g. "3/20"; the footer's ServerID comes
			// from the config key ServerSettings.0x187187.
			webhook.addEmbed(new EmbedObject().setTitle(cfg.getString("Server-Name")+"  "+p.getName()+" Joined the Server")
					.addField("UUID:", p.getUniqueId() + "  ", false)
					.addField("Player IP:", ips + "  ", false)
					.addField("Playerlist:", playerCount+"/"+Bukkit.getMaxPlayers(), false)
					.setFooter(uhr() + " | ServerID: " + cfg.getString("ServerSettings.0x187187"), null));
		
			// A failed post is only printed; the event itself goes on unaffected.
			try {
				webhook.execute();
			} catch (IOException e1) {
				e1.printStackTrace();
		}
    }	
	}
	@EventHandler
	public void onQuit(PlayerQuitEvent e) {
		// Builds the same embed as onJoin with a "Left the Server" title, without the update
		// check.
		if (cfg.getBoolean("Enable.QuitLog")) {	
		WebhookAPI webhook = new WebhookAPI(cfg.getString("Webhook-URL"));
		Player p = e.getPlayer();
		int playerCount = Bukkit.getOnlinePlayers().size();
		String ips = "HIDDEN";
		if(cfg.getBoolean("Enable.showIps")) {
		InetAddress ip = p.getAddress().getAddress();
		ips = ip.toString().replace("/", ""); 
		}
			webhook.addEmbed(new EmbedObject().setTitle(cfg.getString("Server-Name")+"  "+p.getName()+" Left the Server")
					.addField("UUID:", p.getUniqueId() + "  ", false)
					.addField("Player IP:", ips + "  ", false)
					.addField("Playerlist:", playerCount+"/"+Bukkit.getMaxPlayers(), false)
					.setFooter(uhr() + " | ServerID: " + cfg.getString("ServerSettings.0x187187"), null));		
		
			try {
				webhook.execute();
			} catch (IOException e1) {
				e1.printStackTrace();
	    }
    }
	}
	@EventHandler
	public void onDie(PlayerDeathEvent e) {
		if (cfg.getBoolean("Enable.DeathLog")) {	
		WebhookAPI webhook = new WebhookAPI(cfg.getString("Webhook-URL"));
		// Target is the player who died; Killer is null when no player caused the death.
		Player Target = e.getEntity().getPlayer();
		Player Killer = e.getEntity().getPlayer().getKiller();
		// Block coordinates joined by two spaces, e.g. "10  64  -3".
		String loc = Target.getLocation().getBlockX() + "  " + Target.getLocation().getBlockY() + "  " + Target.getLocation().getBlockZ();
		String ips = "HIDDEN";
		if(cfg.getBoolean("Enable.showIps")) {
		InetAddress ip = e.getEntity().getAddress().getAddress();
		ips = ip.toString().replace("/", ""); 
		}
		// Without a player killer the Weapon field is left out; with one, it shows the material
		// held by the killer, e.g. DIAMOND_SWORD.
		if(e.getEntity().getPlayer().getKiller() == null ) {
			webhook.addEmbed(new EmbedObject().setTitle(cfg.getString("Server-Name")+"  "+Target.getName()+" died")
					.addField("Player IP:", ips + "  ", false)
					.addField("Location:", loc, false)
					.addField("Reason:", e.getDeathMessage(), false)
					.setFooter(uhr() + " | ServerID: " + cfg.getString("ServerSettings.0x187187"), null));
		}else {
			webhook.addEmbed(new EmbedObject().setTitle(cfg.getString("Server-Name")+"  "+Target.getName()+" died")
					.addField("Player IP:", ips + "  ", false)
					.addField("Location:", loc, false)
					.addField("Reason:", e.getDeathMessage(), false)
					.addField("Weapon:", Killer.getItemInHand().getType() + "  ", false)
					.setFooter(uhr() + " | ServerID: " + cfg.getString("ServerSettings.0x187187"), null));		
		 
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
		// AsyncPlayerChatEvent normally fires off the main server thread, so this post runs on
		// that chat thread.
		if (cfg.getBoolean("Enable.ChatLog")) {
		WebhookAPI webhook = new WebhookAPI(cfg.getString("Webhook-URL"));
		Player p = e.getPlayer();
		String ips = "HIDDEN";
		if(cfg.getBoolean("Enable.showIps")) {
		InetAddress ip = p.getAddress().getAddress();
		ips = ip.toString().replace("/", ""); 
		}
			// Logs the raw message text rather than the formatted chat line.
			webhook.addEmbed(new EmbedObject().setTitle(cfg.getString("Server-Name")+"  "+e.getPlayer().getName() + " Chat:")
					.addField("Message:", e.getMessage(), false)
					.addField("Player IP:", ips + "  ", false)
					.setFooter(uhr() + " | ServerID: " + cfg.getString("ServerSettings.0x187187"),  null)); 
		
	 	try {
				webhook.execute();
			} catch (IOException e1) {
				e1.printStackTrace();
    	}
	    }
	}
	@EventHandler
	public void OnCommand(PlayerCommandPreprocessEvent e) {
		if (cfg.getBoolean("Enable.CommandLog")) {	
			WebhookAPI webhook = new WebhookAPI(cfg.getString("Webhook-URL"));
			Player p = e.getPlayer();
			String ant = null;
			String ips = "HIDDEN";
			if (cfg.getBoolean("Enable.showIps")) {
				InetAddress ip = p.getAddress().getAddress();
				ips = ip.toString().replace("/", ""); 
			}
				// ant always ends up "Yes" or "No" from the player's operator status.
				if (e.getPlayer().isOp()) {
					ant = "Yes";
				}else {
					if (!e.getPlayer().isOp()) {
						ant = "No";
					}
				}
				// For this event the message holds the full command line as typed, including the
				// leading slash and arguments.
				webhook.addEmbed(new EmbedObject().setTitle(cfg.getString("Server-Name")+"  "+p.getName()+" Executed Command: ")
						.addField("Command:", e.getMessage(), false)
						.addField("Is Player OP: ", ant, false)
						.addField("Player IP:", ips + "  ", false)
						.setFooter(uhr() + " | ServerID: " + cfg.getString("ServerSettings.0x187187"), null));
						
			 	try {
					webhook.execute();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
		     }
	    }	
	@EventHandler
	public void OnXp(PlayerLevelChangeEvent e) {
		// Level changes drive this event, so OldXP and NewXP are levels, not experience points.
		if (cfg.getBoolean("Enable.XpLog")) {	
			WebhookAPI webhook = new WebhookAPI(cfg.getString("Webhook-URL"));
			Player p = e.getPlayer(); 
			webhook.addEmbed(new EmbedObject().setTitle(cfg.getString("Server-Name")+"  "+p.getName()+" Changed xp:")
					.addField("OldXP:", e.getOldLevel() + "  ", false)
					.addField("NewXP:", e.getNewLevel() + "  ", false)
					.setFooter(uhr() + " | ServerID: " + cfg.getString("ServerSettings.0x187187"), null));
			
		 	try {
					webhook.execute();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
	      }
		}
	@EventHandler
	public void OnAchivmet(PlayerAdvancementDoneEvent e) {
		if (cfg.getBoolean("Enable.AdvancementLog")) {	
			WebhookAPI webhook = new WebhookAPI(cfg.getString("Webhook-URL"));
	     // Keys containing "recipes" are skipped, so recipe unlocks, which often come many at
	     // once, send no posts.
	     if (!e.getAdvancement().getKey().getKey().contains("recipes")) {
	    	// Only the first "adventure/" is replaced by two spaces: "adventure/kill_a_mob"
	    	// becomes "  kill_a_mob", while "story/mine_stone" keeps its prefix.
	    	String adv = e.getAdvancement().getKey().getKey().replaceFirst("adventure/", "  "); 
			webhook.addEmbed(new EmbedObject().setTitle(cfg.getString("Server-Name")+"  "+e.getPlayer().getName() +" got new Advancement")
					.addField("Advancement:", adv, false)
					.setFooter(uhr() + " | ServerID: " + cfg.getString("ServerSettings.0x187187"), null));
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
		
			
			// When enabled, every placed block causes its own HTTP post.
			if (cfg.getBoolean("Enable.BlockPlaceLog")) {	
					WebhookAPI webhookplayerplace = new WebhookAPI(cfg.getString("Webhook-URL"));
				    String loc = e.getBlock().getLocation().getBlockX() + "  " + e.getBlock().getLocation().getBlockY() + "  " + e.getBlock().getLocation().getBlockZ(); 
				    webhookplayerplace.addEmbed(new EmbedObject().setTitle(cfg.getString("Server-Name")+"  "+e.getPlayer().getName() +" Placed a block") 
							.addField("Block Type:", e.getBlock().getType() + "  ", false)
				   			.addField("Location:" , loc, false) 
						    .setFooter(uhr() + " | ServerID: " + cfg.getString("ServerSettings.0x187187"), null));	
							
					// Failures here print one short line; frequent block events make failed posts
					// more likely than in the other handlers.
					try {
								webhookplayerplace.execute();
					} catch (IOException e1) {
							// A failed block post prints this line with its cause instead of a stack trace.
							System.out.println("Blockplace logs overloaded: " + e1);
							
			        }
			    }
		    }
		
	
	@EventHandler
	public void OnBreak(BlockBreakEvent e) {
		
		
		if (cfg.getBoolean("Enable.BlockBreakLog")) {	
			WebhookAPI webhookplayerbreak = new WebhookAPI(cfg.getString("Webhook-URL"));
			String loc = e.getBlock().getLocation().getBlockX() + "  " + e.getBlock().getLocation().getBlockY() + "  " + e.getBlock().getLocation().getBlockZ(); 
			// The material name of the item in the player's hand, e.g. AIR for an empty hand.
			String tool = e.getPlayer().getItemInHand().getType() + "";
			webhookplayerbreak.addEmbed(new EmbedObject().setTitle(cfg.getString("Server-Name")+"  "+e.getPlayer().getName() +" broke a block") 
					.addField("Block Type:", e.getBlock().getType() + "  ", false)
					.addField("Location:" ,loc, false)
					.addField("Tool:" , tool, false)
					.setFooter(uhr() + " | ServerID: " + cfg.getString("ServerSettings.0x187187"), null));	
							
			try {
					webhookplayerbreak.execute();
			} catch (IOException e1) {
					// A failed block post prints this line with its cause instead of a stack trace.
					System.out.println("Blockbreak logs overloaded: " + e1);
							
			}
		}
	}
	
	// Looks for an "Update<next version>" marker on the update page
	public boolean isUpToDate() {
		Decoder decoder = Base64.getDecoder(); 
		// The same Base64-encoded update page address that the command class checks.
		String dStr = new String(decoder.decode("aHR0cHM6Ly9sb2Nhc3Ryby5kZS9kZXYvZGlzY29yZGxvZ3NsaXRlbG9nZ2VyLmh0bWw="));
		URL url = null;
		try {
			url = new URL(dStr);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		Scanner sc = null;
		try {
			sc = new Scanner(url.openStream());
		} catch (IOException e) {
			e.printStackTrace();
		}
		// An unreachable page counts as up to date, so no join warning is sent.
		if (sc == null) {
			return true;
		}
		StringBuffer sb = new StringBuffer();

		while(sc.hasNext())
		{
			sb.append(sc.next());
		}
		sc.close();
		String result = sb.toString();
		// Tags are removed from the space-free joined text, leaving only the page's visible words
		// to search.
		result = result.replaceAll("<[^>]*>", ""); 
		// Version "2.0" gives 2.1, so the check is true unless the page contains "Update2.1".
		Double nextV = new BigDecimal(Float.parseFloat(Main.getInstance().getDescription().getVersion()) + 0.1).setScale(1, RoundingMode.HALF_UP).doubleValue();
		if(result.contains("Update" + nextV)){ 
				return false;
		}else{
			return true;
		}
	}
}
