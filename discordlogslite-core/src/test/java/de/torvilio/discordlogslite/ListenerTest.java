/*
 * Loads the plugin into a test server whose config points the webhook at a local receiver, plays
 * join, chat, death and quit for one player, and checks which events produced posts.
 */
package de.torvilio.discordlogslite;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.StandInServer;
import standin.WebhookReceiver;

/** This module's own listener, enabled from its plugin.yml by the stand-in server, posting to a receiver on 127.0.0.1. */
class ListenerTest {

	@TempDir
	File folder;

	@Test
	void deathAndChatFollowTheirOwnSwitchesNotQuitLog() throws Exception {
		// The receiver adds to this list while the test reads it, so a thread-safe list is used.
		List<String> posts = new CopyOnWriteArrayList<>();
		HttpServer receiver = WebhookReceiver.start(0, 204, posts::add);
		try {
			File config = new File(folder, "plugins/DiscordLogsLite/config.yml");
			config.getParentFile().mkdirs();
			// The bundled config.yml is copied with the empty Webhook-URL replaced by the
			// receiver's actual port and with QuitLog switched off.
			Files.writeString(config.toPath(), new String(getClass().getResourceAsStream("/config.yml").readAllBytes(), StandardCharsets.UTF_8)
					.replace("Webhook-URL: ''", "Webhook-URL: 'http://127.0.0.1:" + receiver.getAddress().getPort() + "/'")
					.replace("QuitLog: true", "QuitLog: false"));
			StandInServer server = new StandInServer(folder, System.out);
			server.load(getClass().getClassLoader());
			List.of("join Alice", "chat Alice hi", "death Alice fell", "quit Alice").forEach(server::run);
			// Three posts means join, chat and death each sent one and the quit sent none; indexes
			// 1 and 2 check that chat and death arrived in the order played.
			assertEquals(3, posts.size());
			assertTrue(posts.get(1).contains("Alice Chat:") && posts.get(2).contains("Alice died"), posts.toString());
		} finally {
			// In finally, so the receiver is stopped even when an assertion fails.
			receiver.stop(0);
		}
	}
}
