package com.drishlent.dlite.service;

import javafx.application.Platform;
import javafx.concurrent.Task;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.layout.HBox;

/**
 * The window's status bar: a message and a busy progress bar. Both calls may come from a
 * background task, so they hand their work to the JavaFX thread.
 */
public class StatusBarService extends HBox {
	private final Label message = new Label();
	private final ProgressBar progressBar = new ProgressBar();

	public StatusBarService() {
		super(10);
		// The id lets tests find this label as "#statusMessage".
		message.setId("statusMessage");
		progressBar.setVisible(false);
		getChildren().addAll(progressBar, message);
	}

	public void updateStatusMsg(String msg) {
		Platform.runLater(() -> message.setText(msg));
	}

	/**
	 * Shows the bar busy until the background task that calls this has ended.
	 */
	public void initProgressBar() {
		Task<?> task = BackgroundService.current();
		if (task != null) {
			// Bound rather than set, so the bar hides itself when the task ends, whether it
			// succeeded or failed. Outside a background task, the bar is left as it is.
			Platform.runLater(() -> progressBar.visibleProperty().bind(task.runningProperty()));
		}
	}
}
