/*
 * Handles the plugin's info command. A player with the discordlogslite.command permission is shown
 * the plugin version, then a notice line. The version is red and opens the download page on click
 * when isUpToDate finds a newer release on the update page, and green otherwise. A player without
 * the permission gets an error message, and a sender that isn't a player only causes an error line
 * on the console.
 */
package de.torvilio.discordlogslite.commands;

import de.torvilio.discordlogslite.Main.Main;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Base64;
import java.util.Base64.Decoder;
import java.util.Scanner;

import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class NewCommand implements CommandExecutor{

	@Override
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
	    if(sender instanceof Player) {
			Player p = (Player)sender;
			if(p.hasPermission("discordlogslite.command")) {
				// The check fetches the update page over the network each time the command runs.
				if(isUpToDate() == false ) {
					TextComponent c = new TextComponent(Main.getPlugin().prefix + "§7Version: §c" + Main.getPlugin().getDescription().getVersion());
					c.setClickEvent(new ClickEvent(ClickEvent.Action.OPEN_URL, "https://dev.bukkit.org/projects/discordlogslite/files"));
					c.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, TextComponent.fromLegacyText("Click to Download newest Version")));
					p.spigot().sendMessage(c);
					}else {
						print("§7Version: §a" + Main.getPlugin().getDescription().getVersion(), p);
					}
			print("§7© 2022 ExampleStudio. All rights reserved", p);
			}else {
				print("§cError, no permission", p);
			}
	    }else {
	    	Bukkit.getConsoleSender().sendMessage(Main.getInstance().prefix+"§cError");
	    }
		// Returning true keeps Bukkit from also sending the command's usage text.
		return true;
	}

	/**
	 * Puts the plugin's chat prefix in front of every message sent to the player.
	 */
	public void print(String msg, Player p) {
		p.sendMessage(Main.getInstance().prefix+msg);
	}

	// Looks for an "Update<next version>" marker on the update page
	public boolean isUpToDate() {
		Decoder decoder = Base64.getDecoder(); 
		// The update page address is stored as a Base64 constant and decoded into the URL text
		// here.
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
		// When the page can't be opened, the version counts as current, so no outdated notice
		// appears.
		if (sc == null) {
			return true;
		}
		StringBuffer sb = new StringBuffer();

		// Scanner tokens leave out whitespace, so the page text is joined with no spaces; "Update
		// 1.4" becomes "Update1.4" before the tags are stripped.
		while(sc.hasNext())
		{
			sb.append(sc.next());
		}
		sc.close();
		String result = sb.toString();
		result = result.replaceAll("<[^>]*>", ""); 
		// The next version is the current one plus 0.1, rounded to one decimal. "1.3" parses to a
		// float near 1.2999999, adding 0.1 gives about 1.3999999, and HALF_UP at scale 1 makes
		// that 1.4, so the page is searched for "Update1.4". The plugin version must parse as a
		// plain decimal number.
		Double nextV = new BigDecimal(Float.parseFloat(Main.getInstance().getDescription().getVersion()) + 0.1).setScale(1, RoundingMode.HALF_UP).doubleValue();
		if(result.contains("Update" + nextV)){ 
				return false;
		}else{
			return true;
		}
	}


}
