/*
 * Drives the Movie and Converter tabs on short clips that ffmpeg makes in a JUnit temporary
 * folder, with a new window opened before each test. The merge test checks the messages for a
 * missing output folder and a missing clip, that nothing is written on failure, and that a merge
 * gives one file whose duration is the sum of the clips. The converter test calls the service
 * directly for analysis, checks the fields it fills, then converts with edited size fields and
 * checks the written file.
 */
package com.belvivia.movie;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvivia.WindowTest;
import com.belvivia.movie.converter.MovieConverterController;
import com.belvivia.service.MovieConverterService;

import java.io.File;
import java.nio.file.Path;

import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TextField;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ws.schild.jave.MultimediaObject;
import ws.schild.jave.info.MultimediaInfo;

/**
 * The Movie and Converter tabs on clips the test makes.
 */
class MovieTabsTest extends WindowTest {
	/**
	 * JUnit makes a new folder for each test and deletes it afterwards.
	 */
	@TempDir
	Path dir;

	@BeforeEach
	void open() throws Exception {
		// A new shell per test gives each test its own services and controllers; the JavaFX
		// runtime is started only once, in WindowTest.
		openWindow();
	}

	/**
	 * Sets the text directly, so no key events are fired.
	 */
	private void type(String field, String text) throws Exception {
		onFx(() -> {
			this.<TextField>node(field).setText(text);
			return null;
		});
	}

	/**
	 * Reads the info straight from JAVE, apart from the program's services, to get expected
	 * values.
	 */
	private static MultimediaInfo info(File file) throws Exception {
		return new MultimediaObject(file).getInfo();
	}

	@Test
	void mergeJoinsTheClipsInOneNewFileAndFailsWithAMessage() throws Exception {
		File clips = dir.resolve("clips").toFile();
		File out = dir.resolve("out").toFile();
		assertTrue(clips.mkdir() && out.mkdir());
		// Durations are in milliseconds; the sum of the two clips is the expected length of the
		// merge.
		long length = info(clip(clips, "one.mp4", 1, "160x120")).getDuration()
				+ info(clip(clips, "two.mp4", 2, "160x120")).getDuration();
		press("Movie");
		type("textField1", new File(clips, "one.mp4").getPath());
		type("textField3", new File(clips, "two.mp4").getPath());

		// The output field is not filled yet, so the merge fails on the folder check.
		assertEquals("No output folder: ", statusAfter(() -> {
			press("Merge");
			return null;
		}));
		type("textField11", out.getPath());
		// With the folder now set, the third clip is missing and the clip check fails instead.
		type("textField4", new File(clips, "none.mp4").getPath());
		assertEquals("No such file: " + new File(clips, "none.mp4").getPath(), statusAfter(() -> {
			press("Merge");
			return null;
		}));
		// Neither failure wrote anything to the output folder.
		assertEquals(0, out.list().length);

		// The cleared field is skipped as blank, so exactly the two real clips are merged.
		type("textField4", "");
		String status = statusAfter(() -> {
			press("Merge");
			return null;
		});
		File[] merged = out.listFiles();
		assertEquals(1, merged.length);
		assertEquals("Merged into " + merged[0].getAbsolutePath(), status);
		// Re-encoding can move the duration slightly, hence the 200 ms allowance.
		assertEquals(length, info(merged[0]).getDuration(), 200);
		// The merge adds nothing next to the source clips.
		assertEquals(2, clips.list().length);
	}

	@Test
	void analysisFillsTheFieldsAndConvertWritesTheEditedMovie() throws Exception {
		// One second at 160x120 and 10 frames per second, with a tone.
		File movie = clip(dir.toFile(), "movie.mp4", 1, "160x120");
		press("Converter");
		type("inputFile", movie.getPath());
		type("outputDir", dir.toString());
		Button inputFileBtn = node("inputFileBtn");
		// shell.get returns the instances the window already uses, so the analysis fills the
		// fields that are shown.
		MovieConverterService service = shell.get(MovieConverterService.class);
		MovieConverterController controller = shell.get(MovieConverterController.class);

		// JAVE's message for the missing file reaches the status bar from the task's catch block.
		assertEquals("Input file not found <" + new File(dir.toFile(), "none.mp4").getAbsolutePath() + ">", statusAfter(() -> {
			service.analyzer(new File(dir.toFile(), "none.mp4").getPath(), dir.toString(), "none.mp4", inputFileBtn, controller);
			return null;
		}));
		// The message is set inside task, before finish re-enables the button, so the button has
		// to be awaited separately.
		waitUntil(() -> !inputFileBtn.isDisabled());

		// Returns once "Analysed …" shows, which finish sets only after controller.update has
		// filled the fields.
		statusAfter(() -> {
			service.analyzer(movie.getPath(), dir.toString(), "movie.mp4", inputFileBtn, controller);
			return null;
		});
		MultimediaInfo source = info(movie);
		// The generated clip gives 10 frames per second shown as "10.0", and a tone with one
		// channel at 44100 Hz.
		String[][] fields = { { "videoFormat", "mov" }, { "videoDuration", "" + source.getDuration() },
				{ "videoCodec", "h264" }, { "videoWidth", "160" }, { "videoHeight", "120" },
				{ "videoBitRate", "" + source.getVideo().getBitRate() }, { "videoFrameRate", "10.0" },
				{ "audioCodec", "aac" }, { "audioChannel", "1" }, { "audioBitrate", "" + source.getAudio().getBitRate() },
				{ "audioSamplingRate", "44100" } };
		for (String[] field : fields) {
			assertEquals(field[1], onFx(() -> this.<TextField>node(field[0]).getText()), field[0]);
		}

		// The edited size fields must reach the encoder: the written file is checked for 80x60.
		type("videoWidth", "80");
		type("videoHeight", "60");
		onFx(() -> {
			this.<ComboBox<String>>node("outputConverterList").getSelectionModel().select("3gp");
			return null;
		});
		// The Converter tab writes default.3gp into the output folder.
		File converted = new File(dir.toFile(), "default.3gp");
		assertEquals("Converted into " + converted.getAbsolutePath(), statusAfter(() -> {
			press("Convert");
			return null;
		}));
		MultimediaInfo info = info(converted);
		assertEquals(80, info.getVideo().getSize().getWidth());
		assertEquals(60, info.getVideo().getSize().getHeight());
		// The smaller picture must not raise the video bit rate above the source's.
		assertTrue(info.getVideo().getBitRate() <= source.getVideo().getBitRate());
	}
}
