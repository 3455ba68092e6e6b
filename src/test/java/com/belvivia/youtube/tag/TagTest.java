/*
 * Drives the Tag tab against an HTTP server that a separate Java process runs from
 * stubs/YouTubeStandIn.java on a free loopback port. The tab's three URL settings are set as
 * system properties before any window opens. The tests cover video-id and keyword searches,
 * moving, copying and clearing tags between the left list and the final list, the backup keyword
 * search called on the service directly, and an HTTP error. Each test opens a new window, so the
 * @Value fields are read from the properties as they are at that moment.
 */
package com.belvivia.youtube.tag;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.belvivia.WindowTest;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.Set;

import javafx.event.Event;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;
import javafx.scene.input.Clipboard;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The Tag tab against the YouTube stand-in of stubs/, started on a free loopback port.
 */
class TagTest extends WindowTest {
	/**
	 * The status text after a successful request.
	 */
	private static final String SUCCESS = "Got Response Successfully";
	/**
	 * The tags the server returns for the video id used here, in its order.
	 */
	private static final List<String> RED_CAR_TAGS = List.of("red car", "car review", "fast cars", "Red Sports Car");
	/**
	 * One server process serves every test and is ended after the last one.
	 */
	private static Process standIn;
	private static String base;

	private ListView<String> tagList;
	private ListView<String> finalList;

	@BeforeAll
	static void startStandIn() throws Exception {
		int port;
		// Port 0 makes the system choose a free port; the socket is closed again so that the
		// server process can bind it.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		// Runs the source file directly with the java launcher of the running JVM; inheritIO shows
		// its output in the test log.
		standIn = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"stubs/YouTubeStandIn.java", "" + port).inheritIO().start();
		base = "http://127.0.0.1:" + port;
		// System properties win over application.properties in DliteApplication.get, so they must
		// be set before any window makes the services; the key names are used as the tab's fields
		// expect them.
		System.setProperty("youtube.tag.url", base + "/youtube/v3/videos");
		System.setProperty("youtube.search.url", base + "/youtube/v3/search");
		System.setProperty("youtube.search.predition.url", base + "/complete/search?client=youtube&ds=yt&q=");
		// Polls every 200 ms for up to 60 s until a connection succeeds; if none does, the loop
		// just ends and the searches fail later.
		for (long end = System.currentTimeMillis() + 60_000; System.currentTimeMillis() < end; Thread.sleep(200)) {
			try (Socket socket = new Socket("127.0.0.1", port)) {
				return;
			} catch (Exception notYet) {
				// the stand-in is still compiling
			}
		}
	}

	@AfterAll
	static void stopStandIn() {
		standIn.destroy();
	}

	@BeforeEach
	void openTagTab() throws Exception {
		// A new window per test, so its services read the URL properties current at that moment.
		openWindow();
		press("Tag");
		tagList = node("tagList");
		finalList = node("finalList");
	}

	/**
	 * Chooses the search mode, types the text, presses the button and returns the status the
	 * request ends with.
	 */
	private String search(String action, String text, String button) throws Exception {
		onFx(() -> {
			this.<ComboBox<String>>node("actionId").getSelectionModel().select(action);
			this.<TextField>node("videoId").setText(text);
			return null;
		});
		return statusAfter(() -> {
			press(button);
			return null;
		});
	}

	private List<String> items(ListView<String> list) throws Exception {
		// A copy, so later changes to the list do not alter what was returned.
		return onFx(() -> List.copyOf(list.getItems()));
	}

	@Test
	void videoIdSearchFillsTheLeftListAndAnUnknownIdLeavesIt() throws Exception {
		assertEquals(SUCCESS, search("Video Id", "redcar00001", "Search"));
		assertEquals(RED_CAR_TAGS, items(tagList));

		// Both ids give the same message, and the left list keeps its earlier tags.
		assertEquals("JSONArray[0] not found.", search("Video Id", "unknown0000", "Search"));
		assertEquals("JSONArray[0] not found.", search("Video Id", "redcar00001#", "Search"));
		assertEquals(RED_CAR_TAGS, items(tagList));
	}

	@Test
	void keywordSearchesGiveTheVariantsAndTheirSuggestions() throws Exception {
		// The keyword is lower-cased and its doubled space collapsed before the variants are made;
		// sets are compared because the order of variants and suggestions is not pinned.
		assertEquals(SUCCESS, search("Keyword", "Red  Car", "Search"));
		assertEquals(Set.of("red car", "car red", "Red car review"), Set.copyOf(items(tagList)));

		// Empties the left list so the next search starts from nothing.
		press("Clear^");
		assertEquals(SUCCESS, search("Keyword", "Red  Car", "Search with #"));
		assertEquals(Set.of("red car", "car red", "Red car review", "#redcar", "#carred"), Set.copyOf(items(tagList)));

		press("Clear^");
		assertEquals(SUCCESS, search("Keyword", "R&B", "Search"));
		// The variant is lower-cased while the suggestions keep their case, so both "R&B hits" and
		// "r&b hits" appear.
		assertEquals(Set.of("r&b", "R&B hits", "r&b hits"), Set.copyOf(items(tagList)));
	}

	@Test
	void tagsMoveCopyAndClear() throws Exception {
		search("Video Id", "redcar00001", "Search");
		Label lengthChar = node("lengthChar");
		onFx(() -> {
			// Selects "red car" and "fast cars"; after the move the final list holds them as
			// ["fast cars", "red car"], not in selection order.
			tagList.getSelectionModel().selectIndices(0, 2);
			return null;
		});
		press(">>");
		assertEquals(List.of("fast cars", "red car"), items(finalList));
		assertEquals(List.of("car review", "Red Sports Car"), items(tagList));
		// The count is the joined length: "fast cars" (9) + ", " (2) + "red car" (7) = 18.
		assertEquals("18", onFx(lengthChar::getText));

		onFx(() -> {
			tagList.getSelectionModel().clearAndSelect(1);
			// A double click on row 1, "Red Sports Car" by now, moves it to the final list.
			Event.fireEvent(tagList, doubleClick());
			finalList.getSelectionModel().clearAndSelect(1);
			return null;
		});
		assertEquals(List.of("fast cars", "red car", "Red Sports Car"), items(finalList));
		press("<<");
		assertEquals(List.of("fast cars", "Red Sports Car"), items(finalList));
		assertEquals(List.of("car review", "red car"), items(tagList));
		// 9 + 2 + 14 = 25 for "fast cars, Red Sports Car".
		assertEquals("25", onFx(lengthChar::getText));

		onFx(() -> {
			finalList.getSelectionModel().clearAndSelect(1);
			return null;
		});
		press("Copy");
		assertEquals("Red Sports Car", onFx(() -> Clipboard.getSystemClipboard().getString()));
		press("Copy all");
		assertEquals("fast cars, Red Sports Car", onFx(() -> Clipboard.getSystemClipboard().getString()));
		onFx(() -> {
			this.<CheckBox>node("asHashTags").setSelected(true);
			return null;
		});
		press("Copy all");
		// As hashtags each tag loses its spaces, keeps its case and gets a leading "#".
		assertEquals("#fastcars, #RedSportsCar", onFx(() -> Clipboard.getSystemClipboard().getString()));

		// "Clear^" empties only the left list; "Clear" empties the final list and sets the count
		// to 0.
		press("Clear^");
		assertEquals(List.of(), items(tagList));
		assertEquals(List.of("fast cars", "Red Sports Car"), items(finalList));
		press("Clear");
		assertEquals(List.of(), items(finalList));
		assertEquals("0", onFx(lengthChar::getText));
	}

	@Test
	void backupSearchKeepsTheFoundVideosTagsThatHoldTheKeyword() throws Exception {
		assertEquals(SUCCESS, statusAfter(() -> {
			// The backup search is called on the service itself, with the window's controller as
			// the target for its results.
			shell.get(TagService.class).fetchVideoDetailsByKeyword_backup("CAR", shell.get(TagController.class));
			return null;
		}));
		// The expected list holds only tags containing "car" in any case.
		assertEquals(List.of("red car", "car review", "fast cars", "Red Sports Car", "car roof view"), items(tagList));

		press("Clear^");
		assertEquals(SUCCESS, statusAfter(() -> {
			// A keyword holding "%" and a space still has to give a result, here the keyword
			// alone.
			shell.get(TagService.class).fetchVideoDetailsByKeyword_backup("100% soul", shell.get(TagController.class));
			return null;
		}));
		assertEquals(List.of("100% soul"), items(tagList));
	}

	@Test
	void anHttpErrorLeavesTheListsAsTheyWere() throws Exception {
		// The property is changed before a second window is opened, so only that window's services
		// use the missing path; the finally restores it for later tests.
		System.setProperty("youtube.search.predition.url", base + "/missing?q=");
		try {
			openTagTab();
		} finally {
			System.setProperty("youtube.search.predition.url", base + "/complete/search?client=youtube&ds=yt&q=");
		}
		search("Video Id", "redcar00001", "Search");
		// Only the suggestion request fails, with the status code in the message, and neither list
		// changes.
		assertEquals("Failed : HTTP error code : 404", search("Keyword", "red car", "Search"));
		assertEquals(RED_CAR_TAGS, items(tagList));
		assertEquals(List.of(), items(finalList));
	}

	private static MouseEvent doubleClick() {
		// A synthesized primary-button click with clickCount 2, the primary button marked as down,
		// and no pick result.
		return new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, 2, false, false, false, false,
				true, false, false, true, false, false, null);
	}
}
