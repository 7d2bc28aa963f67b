/*
 * Loads the plug-in into a StandInServer running in this JVM and replays scripted lines such as
 * joins, chats, deaths and commands. It then checks two things: the JSON each event posts to a
 * local HTTP receiver, and the text players and the console are sent. Each test must call start
 * first, which resets the update page, starts the receiver, writes config.yml with the receiver's
 * URL and only then loads the plug-in. Posts collect in posts and printed lines in output, and
 * stop closes the receiver after every test.
 */
package de.torvilio.discordlogslite;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;
import de.torvilio.discordlogslite.Main.Main;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.math.BigDecimal;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.bukkit.Bukkit;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.StandInServer;
import standin.WebhookReceiver;

/** The plug-in as it ships, loaded from plugin.yml by the stand-in server, posting to a receiver on 127.0.0.1. */
class PluginTest {

	// What every https request of the update check reads; null makes the page unreachable.
	static String page;

	static {
		// A JVM accepts this factory only once, so it is set in the static initializer. Returning
		// null for every protocol but https leaves the default handlers in place, so the http
		// receiver URL still reaches a real socket.
		URL.setURLStreamHandlerFactory(protocol -> !protocol.equals("https") ? null : new URLStreamHandler() {
			protected URLConnection openConnection(URL url) {
				return new URLConnection(url) {
					public void connect() {
					}

					// Every https URL, whatever its host or path, reads the same page; while page
					// is null the read fails as if there were no network.
					public InputStream getInputStream() throws IOException {
						if (page == null) {
							throw new IOException("no network");
						}
						return new ByteArrayInputStream(page.getBytes(StandardCharsets.UTF_8));
					}
				};
			}
		});
	}

	@TempDir
	File folder;
	/**
	 * The receiver's HTTP handler thread adds posts while the test thread reads them, so the list
	 * must be safe to share between threads.
	 */
	final List<String> posts = new CopyOnWriteArrayList<>();
	/**
	 * Collects every line the server prints, with player and console messages prefixed by their
	 * name in brackets, for said() to search.
	 */
	final ByteArrayOutputStream output = new ByteArrayOutputStream();
	HttpServer receiver;
	StandInServer server;

	// Starts the receiver, answering status, and the server with the default config.yml, each
	// pair of settings replacing its first text with its second.
	void start(int status, String... settings) throws Exception {
		// page is static, so it is cleared here to keep one test's update page out of the next.
		page = null;
		// Port 0 lets the system choose a free port; url() reads back the one actually bound.
		receiver = WebhookReceiver.start(0, status, posts::add);
		// String.replace changes every occurrence, so a pair such as "Log: true" to "Log: false"
		// switches every key ending in that text at once.
		String config = new String(getClass().getResourceAsStream("/config.yml").readAllBytes(), StandardCharsets.UTF_8)
				.replace("Webhook-URL: ''", "Webhook-URL: '" + url() + "'");
		// Settings must come in pairs; an odd count throws ArrayIndexOutOfBoundsException at
		// settings[i + 1], and text that is not found changes nothing.
		for (int i = 0; i < settings.length; i += 2) {
			config = config.replace(settings[i], settings[i + 1]);
		}
		// Written before load so that the data folder already holds this file when the plug-in
		// reads its config.
		File file = new File(folder, "plugins/DiscordLogsLite/config.yml");
		file.getParentFile().mkdirs();
		Files.writeString(file.toPath(), config);
		server = new StandInServer(folder, new PrintStream(output, true, StandardCharsets.UTF_8));
		server.load(getClass().getClassLoader());
	}

	@AfterEach
	void stop() {
		receiver.stop(0);
	}

	String url() {
		return "http://127.0.0.1:" + receiver.getAddress().getPort() + "/";
	}

	void run(String... lines) {
		for (String line : lines) {
			server.run(line);
		}
	}

	/**
	 * Fails the test when nothing was posted; otherwise returns the first embed of the most recent
	 * post.
	 */
	JsonObject last() {
		assertFalse(posts.isEmpty(), "nothing posted");
		return new JsonParser().parse(posts.get(posts.size() - 1)).getAsJsonObject().getAsJsonArray("embeds").get(0).getAsJsonObject();
	}

	// The last post's title after Server-Name, and its fields as name and value joined.
	void assertPosted(String title, String... fields) {
		JsonObject embed = last();
		assertEquals("My Server  " + title, embed.get("title").getAsString());
		assertEquals(List.of(fields), fields(embed));
	}

	static List<String> fields(JsonObject embed) {
		List<String> fields = new ArrayList<>();
		for (JsonElement field : embed.getAsJsonArray("fields")) {
			fields.add(field.getAsJsonObject().get("name").getAsString() + field.getAsJsonObject().get("value").getAsString());
		}
		return fields;
	}

	/**
	 * The two trailing spaces match how the plug-in ends its UUID field values. get() throws when
	 * the named player is not online, so this must be called before the player quits.
	 */
	static String uuid(String name) {
		return Bukkit.getOnlinePlayers().stream().filter(p -> p.getName().equals(name)).findFirst().get().getUniqueId() + "  ";
	}

	String said() {
		return output.toString(StandardCharsets.UTF_8);
	}

	String prefix() {
		return Main.getPlugin().prefix;
	}

	@Test
	void joinPostsPlayerHiddenIpAndCount() throws Exception {
		start(204);
		run("join Alice 203.0.113.9");
		assertPosted("Alice Joined the Server", "UUID:" + uuid("Alice"), "Player IP:HIDDEN  ", "Playerlist:1/20");
		assertEquals(0x0000FF, last().get("color").getAsInt());
		assertTrue(last().getAsJsonObject("footer").get("text").getAsString().endsWith(" | ServerID: 1"));
	}

	@Test
	void showIpsAndShowUuidSwitchTheirFields() throws Exception {
		// Each pair swaps a default, showing the IP and dropping the UUID field.
		start(204, "showIps: false", "showIps: true", "showUUID: true", "showUUID: false");
		run("join Alice 203.0.113.9");
		assertPosted("Alice Joined the Server", "Player IP:203.0.113.9  ", "Playerlist:1/20");
	}

	@Test
	void quitPostsWhileThePlayerIsStillCounted() throws Exception {
		start(204);
		run("join Alice", "join Bob");
		// Taken before the quit because uuid() searches only players who are online.
		String alice = uuid("Alice");
		run("quit Alice");
		// 2/20 shows the count still includes Alice while her quit is posted.
		assertPosted("Alice Left the Server", "UUID:" + alice, "Player IP:HIDDEN  ", "Playerlist:2/20");
	}

	@Test
	void deathPostsLocationAndReasonAndTheKillersWeapon() throws Exception {
		start(204);
		run("join Alice", "join Bob", "move Bob 10.5 64 -3.2", "death Bob fell from a high place");
		// The location is floored per axis: 10.5 64 -3.2 becomes 10 64 -4, since the floor of -3.2
		// is -4.
		assertPosted("Bob died", "Player IP:HIDDEN  ", "Location:10  64  -4", "Reason:fell from a high place");
		run("hold Alice DIAMOND_SWORD", "kill Alice Bob Bob was slain by Alice");
		// Index 3 is the field after IP, Location and Reason.
		assertEquals("Weapon:DIAMOND_SWORD  ", fields(last()).get(3));
	}

	@Test
	void chatPostsTheMessage() throws Exception {
		start(204);
		run("join Alice", "chat Alice hello there");
		assertPosted("Alice Chat:", "Message:hello there", "Player IP:HIDDEN  ");
	}

	@Test
	void commandPostsTheLineAndWhetherThePlayerIsOp() throws Exception {
		start(204);
		run("op Alice", "join Alice", "cmd Alice /gamemode 1");
		assertPosted("Alice Executed Command: ", "Command:/gamemode 1", "Is Player OP: Yes", "Player IP:HIDDEN  ");
	}

	@Test
	void levelChangePostsOldAndNewLevel() throws Exception {
		start(204);
		run("join Alice", "level Alice 3 4");
		assertPosted("Alice Changed xp:", "OldXP:3  ", "NewXP:4  ");
	}

	@Test
	void advancementPostsTheKeyButNoRecipe() throws Exception {
		// JoinLog is off, so the join adds no post and the single post proves the recipe
		// advancement was skipped.
		start(204, "JoinLog: true", "JoinLog: false");
		run("join Alice", "advancement Alice adventure/kill_a_mob", "advancement Alice recipes/misc/torch");
		assertEquals(1, posts.size());
		assertPosted("Alice got new Advancement", "Advancement:  kill_a_mob");
	}

	@Test
	void blockPlacePostsTypeAndLocation() throws Exception {
		start(204);
		run("join Alice", "place Alice TORCH 1 64 -2");
		assertPosted("Alice Placed a block", "Block Type:TORCH  ", "Location:1  64  -2");
	}

	@Test
	void blockBreakPostsTypeLocationAndTool() throws Exception {
		start(204);
		run("join Alice", "hold Alice IRON_PICKAXE", "break Alice STONE 1 64 -2");
		assertPosted("Alice broke a block", "Block Type:STONE  ", "Location:1  64  -2", "Tool:IRON_PICKAXE");
	}

	@Test
	void switchedOffLogsPostNothing() throws Exception {
		start(204, "Log: true", "Log: false");
		run("join Alice", "chat Alice hi", "cmd Alice /gamemode 1", "level Alice 3 4", "advancement Alice story/mine_stone",
				"place Alice STONE 1 2 3", "break Alice STONE 1 2 3", "death Alice fell", "quit Alice");
		assertEquals(List.of(), posts);
	}

	@Test
	void deathAndChatFollowTheirOwnSwitchesNotQuitLog() throws Exception {
		start(204, "QuitLog: true", "QuitLog: false");
		// Only QuitLog is off, so join, chat and death post, giving 3, and the death at the
		// default location 0 64 0 is last.
		run("join Alice", "chat Alice hi", "death Alice fell", "quit Alice");
		assertEquals(3, posts.size());
		assertPosted("Alice died", "Player IP:HIDDEN  ", "Location:0  64  0", "Reason:fell");
	}

	@Test
	void unknownEmbedColorPostsWithoutColor() throws Exception {
		start(204, "'BLUE'", "'NOT_A_COLOR'");
		run("join Alice");
		assertFalse(last().has("color"));
	}

	@Test
	void versionCommandAnswersAPermittedPlayerWithVersionAndCopyright() throws Exception {
		start(204);
		// Alice is made op first, because an op holds every permission the command checks.
		run("op Alice", "join Alice", "cmd Alice /discordlogslite");
		assertTrue(said().contains("[Alice] " + prefix() + "§7Version: §a1.4\n[Alice] " + prefix() + "§7© 2022 ExampleStudio. All rights reserved\n"), said());
	}

	@Test
	void versionCommandRefusesPlayersWithoutPermissionAndTheConsole() throws Exception {
		start(204);
		run("join Bob", "cmd Bob /discordlogslite", "console discordlogslite");
		assertTrue(said().contains("[Bob] " + prefix() + "§cError, no permission\n[Console] " + prefix() + "§cError\n"), said());
		assertFalse(said().contains("Version"));
	}

	@Test
	void announcedUpdateMarksTheVersionRedAndNotifiesOnJoin() throws Exception {
		start(204);
		// BigDecimal keeps the decimal digits exact: version 1.4 gives 1.5, a newer version to
		// announce.
		String next = new BigDecimal(Main.getPlugin().getDescription().getVersion()).add(new BigDecimal("0.1")).toString();
		page = "<html><p>Update " + next + "</p></html>";
		run("op Alice", "join Alice", "cmd Alice /discordlogslite");
		assertTrue(said().contains("[Alice] " + prefix() + "§cis Outdated (click opens https://"), said());
		assertTrue(said().contains("[Alice] " + prefix() + "§7Version: §c1.4 (click opens https://"), said());
		// With the page back at the current version, the next command shows the version green
		// again, so the page is read again after the first check.
		page = "<html><p>Update 1.4</p></html>";
		run("cmd Alice /discordlogslite");
		assertTrue(said().endsWith("§7Version: §a1.4\n[Alice] " + prefix() + "§7© 2022 ExampleStudio. All rights reserved\n"), said());
	}

	@Test
	void webhookKeepsQuotesBackslashesAndLineBreaks() throws Exception {
		start(204);
		// Quotes, a backslash and a line break must survive the JSON encoding unchanged for the
		// receiver to parse them back equal.
		String text = "say \"hi\" C:\\dir\nnext line";
		WebhookAPI webhook = new WebhookAPI(url());
		webhook.addEmbed(new WebhookAPI.EmbedObject().setTitle(text).addField("Message:", text, false));
		webhook.execute();
		assertEquals(text, last().get("title").getAsString());
		assertEquals(List.of("Message:" + text), fields(last()));
	}

	@Test
	void errorStatusIsAnIOExceptionThatTheListenerCatches() throws Exception {
		// The receiver still records each post but answers 500. Two posts arriving with no "Could
		// not pass" line shows the listener catches the error, while a direct execute surfaces it
		// as IOException.
		start(500);
		run("join Alice", "chat Alice hi");
		assertEquals(2, posts.size());
		assertFalse(said().contains("Could not pass"), said());
		WebhookAPI webhook = new WebhookAPI(url());
		webhook.addEmbed(new WebhookAPI.EmbedObject().setTitle("t"));
		assertThrows(IOException.class, webhook::execute);
	}
}
