/*
 * JavaFX controller for a movie conversion tab. The user picks a source file, and the controller
 * passes the path, output directory, file name and itself to the service's analyzer. update is the
 * method that stores a MultimediaInfo and shows its video and audio values in editable fields. The
 * convert action writes the edited values back into that same object before handing it to the
 * service. Around each service call the os.arch property is switched to amd64 on x86-like systems
 * and then restored.
 */
package com.belvivia.movie.converter;

import com.belvivia.service.MovieConverterService;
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
import javafx.scene.control.ComboBox;
import javafx.scene.control.TextField;
import javafx.stage.DirectoryChooser;
import javafx.stage.FileChooser;
import javafx.stage.FileChooser.ExtensionFilter;
import javafx.stage.Stage;

import ws.schild.jave.info.MultimediaInfo;
import ws.schild.jave.info.VideoSize;

@UIController(fxmlPath = "com/belvivia/movie/movie-converter-layout.fxml")
@UITabIndex(5)
@Roles(type = { "mp4splitter", "dbaccess"})
public class MovieConverterController implements EmbeddedController {
	private Stage stage;
	private FileChooser fileChooser;
	private DirectoryChooser dirChooser;
	// Name of the last chosen input file, "default" until one is picked; passed to the service as
	// the output file name.
	private String outputFileName="default";

	@Inject
	private MovieConverterService movieConverterService;

	@FXML
	private TextField inputFile;
	@FXML
	private TextField outputDir;
	@FXML
	private Button inputFileBtn;
	@FXML
	private Button outputDirBtn;
	@FXML
	private Button convertBtn;
	@FXML
	private ComboBox<String> outputConverterList;
	@FXML
	private ComboBox<String> com;
	@FXML
	private TextField videoFormat;
	@FXML
	private TextField videoDuration;
	@FXML
	private TextField videoCodec;
	@FXML
	private TextField videoWidth;
	@FXML
	private TextField videoHeight;
	@FXML
	private TextField videoBitRate;
	@FXML
	private TextField videoFrameRate;
	@FXML
	private TextField audioCodec;
	@FXML
	private TextField audioChannel;
	@FXML
	private TextField audioBitrate;
	@FXML
	private TextField audioSamplingRate;

	// Set only by update; convertBtnAction edits this object in place, so it is null until update
	// has run.
	private MultimediaInfo result;

	@Override
	public Node createNodeIfFxmlNotExist() {
		return null;
	}

	@Override
	public Button getToolbarButton() {
		return new Button("Converter");
	}

	// Builds the choosers that the browse handlers use, so it must run before either button is
	// pressed.
	public void init() {
		fileChooser = new FileChooser();
		ExtensionFilter extFilter = new ExtensionFilter("Movie files ", "*.avi", "*.3gp", "*.mp4", "*.flv", "*.mpg");
		fileChooser.getExtensionFilters().add(extFilter);
		dirChooser = new DirectoryChooser();
	}

	@Override
	public void setStage(Stage stage) {
		this.stage = stage;
	}

	@FXML
	protected void inputFileBtnAction(ActionEvent event) {
		File file = fileChooser.showOpenDialog(stage);
		if (file == null) {
			return;
		}
		String path = file.getAbsolutePath();
		this.inputFile.setText(path);
		outputFileName=file.getName();
		// Cuts the file name off the end, leaving the parent path with its trailing separator,
		// e.g. "/movies/a.mp4" gives "/movies/".
		path=path.substring(0, path.length()-outputFileName.length());
		// Fills the output directory only when it is empty, so a directory the user chose earlier
		// is kept.
		if(this.outputDir.getText().isEmpty()) {
			this.outputDir.setText(path);
		}
		String type=this.forceUpdateOsArchType();
		this.movieConverterService.analyzer(this.inputFile.getText(), this.outputDir.getText(), this.outputFileName, inputFileBtn,
				this);
		// Puts back the os.arch value saved before the analyzer call.
		System.setProperty("os.arch", type);
		
	}

	@FXML
	protected void outputDirBtnAction(ActionEvent event) {
		File file = dirChooser.showDialog(stage);
		if (file == null) {
			return;
		}
		this.outputDir.setText(file.getAbsolutePath());
	}

	@FXML
	protected void convertBtnAction(ActionEvent event) {
		// Null when nothing is selected in the list.
		String targetFileFormat=this.outputConverterList.getSelectionModel().getSelectedItem();
		this.result.getVideo().setDecoder(this.videoCodec.getText());
		// Integer.valueOf and Float.parseFloat throw NumberFormatException on an empty or
		// non-numeric field, which stops the method before convert runs, and any fields already
		// written stay changed on result.
		this.result.getVideo().setBitRate(Integer.valueOf(this.videoBitRate.getText()));
		this.result.getVideo().setFrameRate(Float.parseFloat(this.videoFrameRate.getText()));
		this.result.getVideo().setSize(new VideoSize(Integer.valueOf(this.videoWidth.getText()), Integer.valueOf(this.videoHeight.getText())));
		
		this.result.getAudio().setDecoder(this.audioCodec.getText());
		this.result.getAudio().setChannels(Integer.valueOf(this.audioChannel.getText()));
		this.result.getAudio().setBitRate(Integer.valueOf(this.audioBitrate.getText()));
		this.result.getAudio().setSamplingRate(Integer.valueOf(this.audioSamplingRate.getText()));
		
		String type=this.forceUpdateOsArchType();
		this.movieConverterService.convert(inputFile.getText(),  this.outputDir.getText(), this.outputFileName, convertBtn, this.result, targetFileFormat, this.inputFileBtn);
		System.setProperty("os.arch", type);
	}

	public void update(MultimediaInfo result) {
		this.result = result;

		videoFormat.setText(result.getFormat());
		videoDuration.setText(result.getDuration() + "");
		// Keeps only the text before the first space of the decoder string, e.g. "h264 (High)"
		// becomes "h264".
		videoCodec.setText(result.getVideo().getDecoder().split(" ")[0]);
		videoWidth.setText(result.getVideo().getSize().getWidth() + "");
		videoHeight.setText(result.getVideo().getSize().getHeight() + "");
		videoBitRate.setText(result.getVideo().getBitRate() + "");
		videoFrameRate.setText(result.getVideo().getFrameRate() + "");

		audioCodec.setText(result.getAudio().getDecoder().split(" ")[0]);
		audioChannel.setText(result.getAudio().getChannels() + "");
		audioBitrate.setText(result.getAudio().getBitRate() + "");
		audioSamplingRate.setText(result.getAudio().getSamplingRate() + "");

	}
	
	
	// Reports an x86 "os.arch" as "amd64" and returns the original value so the caller can restore it.
	private String forceUpdateOsArchType() {
		String arch = System.getProperty("os.arch");
		// Matches any value containing "86": "x86" and "x86_64" are both switched, while "aarch64"
		// is left unchanged.
		if (arch.contains("86")) {
			System.setProperty("os.arch", "amd64");
		}
		return arch;
	}

}
