/*
 * Controller for tab index 2, loaded from macd.fxml, whose one action handler writes the password
 * and text field contents into a Text node. The three @FXML fields are filled by FXMLLoader by
 * matching fx:id, so they are null until the FXML has been loaded.
 */
package com.belvivia.macd;

import com.drishlent.dlite.AbstractEmbeddedController;
import com.drishlent.dlite.EmbeddedController;
import com.drishlent.dlite.annotation.UIController;
import com.drishlent.dlite.annotation.UITabIndex;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TextField;
import javafx.scene.text.Text;
import javafx.stage.Stage;

@UIController(fxmlPath = "com/belvivia/macd/macd.fxml")
@UITabIndex(2)
public class MacdControllerImpl extends AbstractEmbeddedController implements EmbeddedController {

    @FXML
    private Text actiontarget;
    
    @FXML
    private PasswordField passwordField;
    
    @FXML
    private TextField textField;
    
    

	@Override
	public Node createNodeIfFxmlNotExist() {
		return null;
	}

	@Override
	public Button getToolbarButton() {
		return new Button("Macd");
	}
	
	/**
	 * Bound from the FXML as an action handler; for example, password "ab" and text "x" give "Sign
	 * in button pressed : P: abN: x", with no space before "N:".
	 */
	@FXML protected void handleSubmitButtonAction(ActionEvent event) {
		actiontarget.setText("Sign in button pressed : P: "+passwordField.getText()+"N: "+textField.getText());
    }

	@Override
	public void setStage(Stage stage) {
		
	}

}
