/*
 * Checks through the real shell that the toolbar buttons follow @UITabIndex whatever order the
 * controller classes arrive in, that the landing view is shown first, that each tab button swaps
 * in its own view, and that the Macd tab echoes the typed name and password.
 */
package com.belvivia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import javafx.scene.control.Labeled;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TextField;
import javafx.scene.control.ToolBar;
import javafx.scene.layout.BorderPane;
import javafx.scene.text.Text;

import org.junit.jupiter.api.Test;

class MainWindowTest extends WindowTest {

	@Test
	void showsTheLandingViewAndATabButtonForEachControllerInOrder() throws Exception {
		List<Class<?>> controllers = new ArrayList<>(List.of(Main.CONTROLLERS));
		// Moves the last class to the front, [Home, Macd, Tag, Merger, Converter] becoming
		// [Converter, Home, Macd, Tag, Merger], so the expected button order can only come from
		// the sort in show.
		Collections.rotate(controllers, 1);
		openWindow(controllers.toArray(new Class<?>[0]));
		BorderPane root = onFx(() -> (BorderPane) stage.getScene().getRoot());
		List<String> buttons = onFx(() -> ((ToolBar) root.getTop()).getItems().stream()
				.map(button -> ((Labeled) button).getText()).collect(Collectors.toList()));
		assertEquals(List.of("Home", "Macd", "Tag", "Movie", "Converter"), buttons);
		assertEquals("Welcome", onFx(() -> ((Labeled) root.getCenter().lookup(".label")).getText()));

		// Each pair is a button text and an id found in that tab's view, looked up in the centre
		// so that it fails unless the view was swapped in.
		String[][] tabs = { { "Macd", "passwordField" }, { "Tag", "tagList" }, { "Movie", "textField11" },
				{ "Converter", "convertBtn" } };
		for (String[] tab : tabs) {
			press(tab[0]);
			assertNotNull(onFx(() -> root.getCenter().lookup("#" + tab[1])), tab[0]);
		}
	}

	@Test
	void macdShowsTheEnteredNameAndPassword() throws Exception {
		openWindow();
		press("Macd");
		onFx(() -> {
			this.<TextField>node("textField").setText("alice");
			this.<PasswordField>node("passwordField").setText("s3cret");
			return null;
		});
		press("Sign in");
		// The expected text puts the password before the name with no separator between them.
		assertEquals("Sign in button pressed : P: s3cretN: alice", onFx(() -> this.<Text>node("actiontarget").getText()));
	}
}
