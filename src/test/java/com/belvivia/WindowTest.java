package com.belvivia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.fail;

import com.drishlent.dlite.DliteApplication;

import java.io.File;
import java.lang.ProcessBuilder.Redirect;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.stage.Stage;

import org.junit.jupiter.api.BeforeAll;

import ws.schild.jave.process.ffmpeg.DefaultFFMPEGLocator;

/**
 * Opens the window through the shell with the controllers Main hands it, and drives it as a user
 * would, on the JavaFX thread.
 */
public abstract class WindowTest {
	/**
	 * Kept so that tests can get, through shell.get, the same service and controller instances the
	 * window uses.
	 */
	protected DliteApplication shell;
	protected Stage stage;

	@BeforeAll
	static void startJavaFx() {
		try {
			// Implicit exit is off, so closing a test's window does not end the runtime that later
			// test classes reuse.
			Platform.startup(() -> Platform.setImplicitExit(false));
		} catch (IllegalStateException alreadyStarted) {
			// one JavaFX runtime serves every test class
		}
	}

	protected void openWindow() throws Exception {
		openWindow(Main.CONTROLLERS);
	}

	protected void openWindow(Class<?>... controllers) throws Exception {
		shell = new DliteApplication();
		// The Stage and the scene graph must be created on the JavaFX thread.
		onFx(() -> {
			stage = new Stage();
			shell.show(stage, controllers);
			return null;
		});
	}

	protected static <T> T onFx(Callable<T> work) throws Exception {
		// Runs directly on the JavaFX thread, since waiting there for a runLater task would
		// deadlock.
		if (Platform.isFxApplicationThread()) {
			return work.call();
		}
		FutureTask<T> task = new FutureTask<>(work);
		Platform.runLater(task);
		// Capped at 30 seconds, so a stuck JavaFX thread fails the test instead of hanging it.
		return task.get(30, TimeUnit.SECONDS);
	}

	@SuppressWarnings("unchecked")
	protected <T extends Node> T node(String id) throws Exception {
		return onFx(() -> (T) stage.getScene().lookup("#" + id));
	}

	/**
	 * Presses the shown button with this text, in the toolbar or in the current view.
	 */
	protected void press(String text) throws Exception {
		onFx(() -> {
			// Only the toolbar and the view currently in the centre are in the scene, so buttons
			// of hidden tabs are never found. The first match wins.
			for (Node node : stage.getScene().getRoot().lookupAll(".button")) {
				if (node instanceof Button && text.equals(((Button) node).getText())) {
					((Button) node).fire();
					return null;
				}
			}
			// fail() throws, so this return never yields a value.
			return fail("no button " + text);
		});
	}

	protected static void waitUntil(Callable<Boolean> condition) throws Exception {
		// Polls every 50 ms, running the condition on the JavaFX thread, and fails after 60
		// seconds.
		for (long end = System.currentTimeMillis() + 60_000; !onFx(condition); Thread.sleep(50)) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
		}
	}

	/**
	 * Runs the action with the status bar emptied, then waits for the message the job ends with.
	 */
	protected String statusAfter(Callable<?> action) throws Exception {
		Label status = node("statusMessage");
		onFx(() -> {
			// Cleared first, so a message from an earlier job is not taken as this job's result.
			// The wait skips texts ending in ".....", which the services show while they work.
			status.setText("");
			return action.call();
		});
		waitUntil(() -> !status.getText().isEmpty() && !status.getText().endsWith("....."));
		return onFx(status::getText);
	}

	/**
	 * Makes a clip with a test picture and a tone, with the ffmpeg that JAVE bundles.
	 */
	protected static File clip(File dir, String name, int seconds, String size) throws Exception {
		File clip = new File(dir, name);
		// -y overwrites an existing clip. -t sets the length. yuv420p and libx264 give an H.264
		// video, and aac gives the audio.
		Process ffmpeg = new ProcessBuilder(new DefaultFFMPEGLocator().getExecutablePath(), "-y", "-f", "lavfi", "-i",
				"testsrc=size=" + size + ":rate=10", "-f", "lavfi", "-i", "sine", "-t", "" + seconds, "-pix_fmt",
				"yuv420p", "-c:v", "libx264", "-c:a", "aac", clip.getAbsolutePath())
				.redirectOutput(Redirect.DISCARD).redirectError(Redirect.DISCARD).start();
		assertEquals(0, ffmpeg.waitFor());
		return clip;
	}
}
