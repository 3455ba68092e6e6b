package com.drishlent.dlite;

import com.drishlent.dlite.annotation.Inject;
import com.drishlent.dlite.annotation.UIController;
import com.drishlent.dlite.annotation.UITabIndex;
import com.drishlent.dlite.annotation.Value;
import com.drishlent.dlite.service.StatusBarService;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javafx.application.Application;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ToolBar;
import javafx.scene.layout.BorderPane;
import javafx.stage.Stage;

/**
 * The application shell: makes the controllers and the services they inject, fills their @Value
 * fields from application.properties (a JVM system property of the same name wins), loads each
 * controller's view and shows one window: a toolbar of tab buttons in @UITabIndex order, the
 * chosen tab's view in the centre and the status bar at the bottom.
 */
public class DliteApplication extends Application {
	/**
	 * Static because launch() makes its own instance; run() hands the controllers to start()
	 * through this field.
	 */
	private static Class<?>[] controllerTypes;

	private final Properties settings = new Properties();
	private final Map<Class<?>, Object> instances = new HashMap<>();

	/**
	 * Starts the JavaFX runtime and shows the window with the tabs of the given controllers.
	 */
	public static void run(Class<?>... controllers) {
		controllerTypes = controllers;
		launch(DliteApplication.class);
	}

	@Override
	public void start(Stage stage) throws Exception {
		show(stage, controllerTypes);
	}

	/**
	 * Builds the window on the stage and shows it; runs on the JavaFX thread.
	 */
	public void show(Stage stage, Class<?>... controllers) throws Exception {
		// application.properties must be on the classpath; without it, in is null and load()
		// throws.
		try (InputStream in = DliteApplication.class.getResourceAsStream("/application.properties")) {
			settings.load(in);
		}
		// Registered first, so every @Inject StatusBarService field gets this bar, the one placed
		// at the bottom of the window.
		StatusBarService statusBar = new StatusBarService();
		instances.put(StatusBarService.class, statusBar);
		BorderPane root = new BorderPane();
		ToolBar toolBar = new ToolBar();
		List<Class<?>> ordered = new ArrayList<>(List.of(controllers));
		// Every controller needs @UITabIndex, or the sort throws on a null annotation. The sort is
		// stable, so equal indexes keep their given order.
		ordered.sort(Comparator.comparingInt(type -> type.getAnnotation(UITabIndex.class).value()));
		for (Class<?> type : ordered) {
			EmbeddedController controller = (EmbeddedController) get(type);
			UIController ui = type.getAnnotation(UIController.class);
			// The view is loaded before setStage() and init(), so FXML fields are filled by the
			// time init() runs.
			Node view = load(controller, ui.fxmlPath());
			controller.setStage(stage);
			controller.init();
			Button button = controller.getToolbarButton();
			// Each handler holds its own view, so switching tabs reuses the views and keeps what
			// the user entered.
			button.setOnAction(event -> root.setCenter(view));
			toolBar.getItems().add(button);
			// With several landing pages the last one in tab order wins; with none, the centre
			// stays empty until a button is pressed.
			if (ui.isLandingPage()) {
				root.setCenter(view);
			}
		}
		root.setTop(toolBar);
		root.setBottom(statusBar);
		stage.setScene(new Scene(root));
		stage.show();
	}

	private Node load(EmbeddedController controller, String fxmlPath) throws Exception {
		// ClassLoader.getResource takes a path from the classpath root with no leading slash.
		URL fxml = controller.getClass().getClassLoader().getResource(fxmlPath);
		if (fxml == null) {
			return controller.createNodeIfFxmlNotExist();
		}
		FXMLLoader loader = new FXMLLoader(fxml);
		// The instance is set here, so the FXML must not name an fx:controller; FXMLLoader rejects
		// a second controller.
		loader.setController(controller);
		return loader.load();
	}

	/**
	 * The one shared instance of the type, made with its no-arg constructor and its @Inject and
	 * @Value fields filled the first time it is asked for.
	 */
	public <T> T get(Class<T> type) throws Exception {
		Object instance = instances.get(type);
		if (instance == null) {
			// Stored before its fields are filled, so two types that inject each other share one
			// instance instead of recursing forever.
			instance = type.getDeclaredConstructor().newInstance();
			instances.put(type, instance);
			// Only fields declared on the type itself are filled, not inherited ones. @Inject wins
			// when a field has both annotations.
			for (Field field : type.getDeclaredFields()) {
				Value value = field.getAnnotation(Value.class);
				field.setAccessible(true);
				if (field.isAnnotationPresent(Inject.class)) {
					field.set(instance, get(field.getType()));
				} else if (value != null) {
					// The value is always a String, so @Value fields must be Strings. If neither
					// source has the key, the field is set to null.
					field.set(instance, System.getProperty(value.value(), settings.getProperty(value.value())));
				}
			}
		}
		return type.cast(instance);
	}
}
