/*
 * Home landing-page controller: its view comes from login_success.fxml named in the annotation, it
 * offers a "Home" toolbar button, builds no fallback node and ignores the stage it is given.
 */
package com.belvivia.home.impl;

import com.belvivia.home.HomeController;
import com.drishlent.dlite.AbstractEmbeddedController;
import com.drishlent.dlite.annotation.UIController;
import com.drishlent.dlite.annotation.UITabIndex;

import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.stage.Stage;

@UIController(fxmlPath = "com/belvivia/login_success.fxml", isLandingPage = true)
@UITabIndex
public class HomeControllerImpl extends AbstractEmbeddedController implements HomeController {

	@Override
	public Node createNodeIfFxmlNotExist() {
		return null;
	}

	@Override
	public Button getToolbarButton() {
		// Each call builds a new Button, so callers never share one instance.
		return new Button("Home");
	}

	@Override
	public void setStage(Stage stage) {
		
	}

}
