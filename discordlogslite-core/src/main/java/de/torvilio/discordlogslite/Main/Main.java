package de.torvilio.discordlogslite.Main;

import de.torvilio.discordlogslite.commands.NewCommand;
import de.torvilio.discordlogslite.listener.listener;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Keeps the enabled plugin, writes the default config.yml and joins the command and the listener
 * to the server.
 */
public class Main extends JavaPlugin {

	private static Main instance;

	// Put before every chat message the plugin sends.
	public String prefix = "§8[§9DiscordLogsLite§8] ";

	@Override
	public void onEnable() {
		instance = this;
		saveDefaultConfig();
		getCommand("discordlogslite").setExecutor(new NewCommand());
		Bukkit.getPluginManager().registerEvents(new listener(), this);
	}

	public static Main getInstance() {
		return instance;
	}

	public static Main getPlugin() {
		return instance;
	}
}
