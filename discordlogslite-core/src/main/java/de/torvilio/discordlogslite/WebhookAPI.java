/*
 * Collects embeds through addEmbed, then execute turns them into one JSON object of the form
 * {"embeds":[...]} and POSTs its UTF-8 bytes to the URL given to the constructor. EmbedObject
 * setters return the same object, so calls can be chained, and it holds its Footer and Field
 * records. The embed list is never cleared, so calling execute again resends every embed added so
 * far.
 */
package de.torvilio.discordlogslite;

import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import java.awt.Color;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Posts embeds to a chat webhook as one JSON message.
 */
public class WebhookAPI {

	private final String url;
	private final List<EmbedObject> embeds = new ArrayList<>();

	public WebhookAPI(String url) {
		this.url = url;
	}

	public void addEmbed(EmbedObject embed) {
		embeds.add(embed);
	}

	// Throws IOException when the request fails or the webhook answers with an error status.
	public void execute() throws IOException {
		byte[] json = new GsonBuilder().disableHtmlEscaping().create().toJson(Map.of("embeds", embeds)).getBytes(StandardCharsets.UTF_8);
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setRequestMethod("POST");
		connection.setRequestProperty("Content-Type", "application/json");
		connection.setRequestProperty("User-Agent", "DiscordLogsLite");
		connection.setDoOutput(true);
		try (OutputStream out = connection.getOutputStream()) {
			out.write(json);
		}
		// Any status from 300 up counts as failure: 204 passes, while 400 or 429 throws after the
		// connection is closed.
		int status = connection.getResponseCode();
		connection.disconnect();
		if (status >= 300) {
			throw new IOException("Webhook answered HTTP " + status);
		}
	}

	// Members left null are left out of the JSON.
	public static class EmbedObject {

		private String title;
		private Integer color;
		private Footer footer;
		private final List<Field> fields = new ArrayList<>();

		public EmbedObject setTitle(String title) {
			this.title = title;
			return this;
		}

		public EmbedObject addField(String name, String value, boolean inline) {
			fields.add(new Field(name, value, inline));
			return this;
		}

		public EmbedObject setFooter(String text, String iconUrl) {
			footer = new Footer(text, iconUrl);
			return this;
		}

		public EmbedObject setColor(Color color) {
			// getRGB packs alpha into the top byte; masking keeps only the 24 RGB bits, so
			// Color.RED (0xFFFF0000) becomes 0xFF0000, which is 16711680.
			this.color = color == null ? null : color.getRGB() & 0xFFFFFF;
			return this;
		}
	}

	/**
	 * The footer's icon is written under the JSON key "icon_url".
	 */
	private record Footer(String text, @SerializedName("icon_url") String iconUrl) {
	}

	private record Field(String name, String value, boolean inline) {
	}
}
