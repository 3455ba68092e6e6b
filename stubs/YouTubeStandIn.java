// A stand-in for YouTube, for runs and tests on a machine that can't reach it: it serves the
// Data API's videos and search paths and the search-suggestion path on 127.0.0.1, answering from
// the request and the videos in stubs/videos.txt. JDK only; run from the project's root with
// "java stubs/YouTubeStandIn.java PORT".

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * Serves each path with status 200, whereas the real Data API rejects a request lacking an API key
 * or a part parameter; search here keeps file order and plain substring matches on title and tags
 * instead of ranking results by relevance.
 */
public class YouTubeStandIn {

	record Video(String id, String title, List<String> tags) {
	}

	public static void main(String[] args) throws IOException {
		List<Video> videos = new ArrayList<>();
		for (String line : Files.readAllLines(Path.of("stubs", "videos.txt"))) {
			String[] parts = line.split("\\|", -1);
			if (!line.startsWith("#") && parts.length == 3) {
				videos.add(new Video(parts[0], parts[1], parts[2].isEmpty() ? List.of() : List.of(parts[2].split(","))));
			}
		}
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		// Compares the id as one whole string, so a comma-separated list of ids, which the real
		// videos endpoint accepts, finds nothing here.
		serve(server, "/youtube/v3/videos", query -> "{\"items\":[" + videos.stream()
				.filter(video -> video.id().equals(query.get("id")))
				.map(video -> "{\"snippet\":{\"title\":" + quote(video.title()) + ",\"tags\":["
						+ video.tags().stream().map(YouTubeStandIn::quote).collect(Collectors.joining(",")) + "]}}")
				.collect(Collectors.joining(",")) + "]}");
		serve(server, "/youtube/v3/search", query -> {
			String q = query.getOrDefault("q", "").toLowerCase();
			return "{\"items\":[" + videos.stream()
					.filter(video -> (video.title() + "\n" + String.join("\n", video.tags())).toLowerCase().contains(q))
					.limit(Long.parseLong(query.getOrDefault("maxResults", "5")))
					.map(video -> "{\"id\":{\"videoId\":" + quote(video.id()) + "}}")
					.collect(Collectors.joining(",")) + "]}";
		});
		serve(server, "/complete/search", query -> {
			String q = query.getOrDefault("q", "");
			Set<String> suggestions = new LinkedHashSet<>();
			for (Video video : videos) {
				suggestions.add(video.title());
				suggestions.addAll(video.tags());
			}
			return "callback([" + quote(q) + ",[" + suggestions.stream()
					.filter(text -> !q.isEmpty() && text.toLowerCase().startsWith(q.toLowerCase()))
					.map(text -> "[" + quote(text) + ",0]")
					.collect(Collectors.joining(",")) + "],{}])";
		});
		server.start();
		System.out.println("YouTube stand-in on http://127.0.0.1:" + args[0]);
	}

	private static void serve(HttpServer server, String path, Function<Map<String, String>, String> answer) {
		server.createContext(path, exchange -> {
			byte[] body = answer.apply(query(exchange)).getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
	}

	private static Map<String, String> query(HttpExchange exchange) {
		Map<String, String> query = new HashMap<>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			String[] keyValue = pair.split("=", 2);
			query.put(keyValue[0], keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
		}
		return query;
	}

	private static String quote(String text) {
		return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}
}
