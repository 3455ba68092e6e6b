package com.drishlent.dlite.service;

import javafx.concurrent.Task;

/**
 * Work that must not block the window: invoke() runs task() on a thread of its own, then hands its
 * result to finish(result) on the JavaFX thread.
 */
public abstract class BackgroundService<T> {
	/**
	 * Lets StatusBarService.initProgressBar, called from inside task(), find the Task on its own
	 * thread.
	 */
	private static final ThreadLocal<Task<?>> CURRENT = new ThreadLocal<>();

	public abstract T task() throws Exception;

	public abstract void finish(T result);

	public void invoke() {
		Task<T> worker = new Task<T>() {
			@Override
			protected T call() throws Exception {
				CURRENT.set(this);
				return task();
			}
		};
		worker.setOnSucceeded(event -> finish(worker.getValue()));
		// On failure finish() is never called, so task() implementations catch their own
		// exceptions to re-enable their buttons.
		worker.setOnFailed(event -> worker.getException().printStackTrace());
		Thread thread = new Thread(worker);
		// A daemon thread, so an unfinished task does not keep the JVM alive.
		thread.setDaemon(true);
		thread.start();
	}

	/**
	 * The background task running on the calling thread, or null when there is none.
	 */
	static Task<?> current() {
		return CURRENT.get();
	}
}
