package com.drishlent.dlite;

import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.stage.Stage;

/**
 * One tab of the window: its toolbar button, the view to use when its FXML is missing, and the
 * calls the shell makes once the view is loaded.
 */
public interface EmbeddedController {

	/**
	 * Called only when the FXML resource is not found; what it returns becomes the tab's view.
	 */
	Node createNodeIfFxmlNotExist();

	Button getToolbarButton();

	void init();

	void setStage(Stage stage);
}
