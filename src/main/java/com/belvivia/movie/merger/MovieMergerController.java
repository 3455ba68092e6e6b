/*
 * JavaFX controller for an MP4 merge tab. Browse buttons put chosen files into the first three
 * path fields, a directory button fills textField11, and the merge button sends all ten path
 * fields plus that directory to Mp4MergerService. The choosers are built in the constructor, but
 * selectedFiles is only allocated in init, which must run before the browse handler stores into
 * it. lastOpened carries the folder of the last picked file, so the next file dialog opens there.
 */
package com.belvivia.movie.merger;

import com.belvivia.service.Mp4MergerService;
import com.drishlent.dlite.EmbeddedController;
import com.drishlent.dlite.annotation.Inject;
import com.drishlent.dlite.annotation.Roles;
import com.drishlent.dlite.annotation.UIController;
import com.drishlent.dlite.annotation.UITabIndex;

import java.io.File;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.TextField;
import javafx.stage.DirectoryChooser;
import javafx.stage.FileChooser;
import javafx.stage.FileChooser.ExtensionFilter;
import javafx.stage.Stage;

@UIController(fxmlPath = "com/belvivia/movie/movie-merger-layout.fxml")
@UITabIndex(3)
@Roles(type = { "mp4merge", "dbaccess"})
public class MovieMergerController implements EmbeddedController {
	private Stage stage;
	@FXML
	private TextField textField1;
	@FXML
	private TextField textField2;
	@FXML
	private TextField textField3;
	@FXML
	private TextField textField4;
	@FXML
	private TextField textField5;
	@FXML
	private TextField textField6;
	@FXML
	private TextField textField7;
	@FXML
	private TextField textField8;
	@FXML
	private TextField textField9;
	@FXML
	private TextField textField10;
	@FXML
	private TextField textField11;

	private final FileChooser fileChooser;
	private final DirectoryChooser dirChooser;
	// Null until a file is picked; a null initial directory lets the chooser fall back to its
	// default location.
	private File lastOpened = null;
	
	private File[] selectedFiles;
	@Inject
	private Mp4MergerService mp4MergerService;

	public MovieMergerController() {
		fileChooser = new FileChooser();
		ExtensionFilter extFilter = new ExtensionFilter("Mp4 files (*.mp4)", "*.mp4");
		fileChooser.getExtensionFilters().add(extFilter);
		dirChooser = new DirectoryChooser();
	}

	@Override
	public void setStage(Stage stage) {
		this.stage = stage;
	}

	@Override
	public Node createNodeIfFxmlNotExist() {
		return null;
	}

	@Override
	public Button getToolbarButton() {
		return new Button("Movie");
	}

	public void init() {
		// Ten slots, of which the browse handler writes only indexes 0 to 2.
		selectedFiles = new File[10];
	}

	@FXML
	protected void handleBrowseDirButtonAction(ActionEvent event) {
		File file = dirChooser.showDialog(stage);
		if (file == null) {
			return;
		}
		textField11.setText(file.getAbsolutePath());
	}

	@FXML
	protected void handleBrowseButtonAction(ActionEvent event) {
		System.out.println(event.getSource());
		// Events from anything other than a Button are ignored.
		if (event.getSource() instanceof Button) {
			fileChooser.setInitialDirectory(lastOpened);
			Button btn = (Button) event.getSource();
			File file = fileChooser.showOpenDialog(stage);
			if (file == null) {
				return;
			}
			// The button's fx:id decides which field and slot receive the file; any id other than
			// btnB1 to btnB3 stores nothing but still updates lastOpened.
			if ("btnB1".equals(btn.getId())) {
				textField1.setText(file.getAbsolutePath());
				selectedFiles[0] = file;
			}
			if ("btnB2".equals(btn.getId())) {
				textField2.setText(file.getAbsolutePath());
				selectedFiles[1] = file;
			}
			if ("btnB3".equals(btn.getId())) {
				textField3.setText(file.getAbsolutePath());
				selectedFiles[2] = file;
			}
			lastOpened = file.getParentFile();
		}

	}

	@FXML
	protected void handleMergeButtonAction(ActionEvent event) {
		// Copies the fields in fixed order, so an empty field is passed as its text at its own
		// position instead of being skipped.
		String[] videoUrls = new String[10];
		videoUrls[0] = textField1.getText();
		videoUrls[1] = textField2.getText();
		videoUrls[2] = textField3.getText();
		videoUrls[3] = textField4.getText();
		videoUrls[4] = textField5.getText();
		videoUrls[5] = textField6.getText();
		videoUrls[6] = textField7.getText();
		videoUrls[7] = textField8.getText();
		videoUrls[8] = textField9.getText();
		videoUrls[9] = textField10.getText();
		// textField11 supplies the output directory chosen with the directory button, or whatever
		// was typed there.
		mp4MergerService.merge(videoUrls, textField11.getText());
	}
}
