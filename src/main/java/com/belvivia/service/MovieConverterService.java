/*
 * Reads a movie's stream details and re-encodes it, each job on a worker thread through
 * BackgroundService. The buttons passed in stay disabled until finish runs on the JavaFX thread.
 * analyzer hands the MultimediaInfo it reads to the controller's update. convert takes such an
 * info and copies its codecs, bit rates, frame rate and size into the encoding attributes.
 * Failures are caught inside task, shown on the status bar and returned as null, so finish
 * re-enables the buttons on both outcomes but reports success only for a non-null result.
 */
package com.belvivia.service;

import com.belvivia.movie.converter.MovieConverterController;
import com.drishlent.dlite.annotation.Inject;
import com.drishlent.dlite.annotation.Service;
import com.drishlent.dlite.service.BackgroundService;
import com.drishlent.dlite.service.StatusBarService;

import java.io.File;

import javafx.scene.control.Button;

import ws.schild.jave.Encoder;
import ws.schild.jave.MultimediaObject;
import ws.schild.jave.encode.AudioAttributes;
import ws.schild.jave.encode.EncodingAttributes;
import ws.schild.jave.encode.VideoAttributes;
import ws.schild.jave.info.AudioInfo;
import ws.schild.jave.info.MultimediaInfo;
import ws.schild.jave.info.VideoInfo;

/**
 * Reads a movie's details and converts it to another format with the ffmpeg that JAVE bundles.
 * The JAVE objects that locate ffmpeg are made during each call, while the caller's os.arch holds.
 */
@Service
public class MovieConverterService {
	/**
	 * The shell fills this with its one StatusBarService, the same bar shown at the bottom of the
	 * window.
	 */
	@Inject
	private StatusBarService statusBarService;

	public void analyzer(final String inputFile, final String outputDir, final String outputFileName,
			final Button inputFileBtn, final MovieConverterController controller) {
		final MultimediaObject movie = new MultimediaObject(new File(inputFile));
		// Disabled before the job starts so that no second analysis can begin while one runs.
		inputFileBtn.setDisable(true);
		new BackgroundService<MultimediaInfo>() {

			@Override
			public MultimediaInfo task() throws Exception {
				// Must be called from task(), because BackgroundService.current() is set only on
				// the worker thread; a call on the JavaFX thread would find no task and show no
				// bar.
				statusBarService.initProgressBar();
				statusBarService.updateStatusMsg("Analysing.....");
				try {
					return movie.getInfo();
				} catch (Exception e) {
					// Returning null instead of rethrowing lets finish run and re-enable the
					// button; a thrown exception would only reach onFailed, which prints the trace
					// and leaves the button disabled.
					statusBarService.updateStatusMsg(e.getMessage());
					e.printStackTrace();
					return null;
				}
			}

			@Override
			public void finish(MultimediaInfo info) {
				inputFileBtn.setDisable(false);
				if (info != null) {
					// Runs on the JavaFX thread, because finish is called from the task's
					// succeeded handler, so update may touch the view.
					controller.update(info);
					statusBarService.updateStatusMsg("Analysed " + inputFile);
				}
			}
		}.invoke();
	}

	/**
	 * Writes outputFileName, its extension replaced by targetFormat, into outputDir. The bit rates
	 * are in bits per second both in MultimediaInfo and in the encoding attributes.
	 */
	public void convert(final String inputFile, final String outputDir, final String outputFileName,
			final Button convertBtn, final MultimediaInfo info, final String targetFormat, final Button inputFileBtn) {
		final MultimediaObject movie = new MultimediaObject(new File(inputFile));
		final Encoder encoder = new Encoder();
		// Swaps only the last extension: "movie.mp4" with "3gp" gives "movie.3gp", "a.tar.gz"
		// gives "a.tar.3gp", and a name without a dot such as "clip" gives "clip.3gp".
		final File target = new File(outputDir, outputFileName.replaceFirst("\\.[^.]*$", "") + "." + targetFormat);
		VideoInfo video = info.getVideo();
		AudioInfo audio = info.getAudio();
		// Values go through as the info holds them, apart from the frame rate, which is rounded to
		// an int: 29.97 becomes 30.
		final EncodingAttributes attributes = new EncodingAttributes().setOutputFormat(targetFormat)
				.setVideoAttributes(new VideoAttributes().setCodec(video.getDecoder()).setBitRate(video.getBitRate())
						.setFrameRate(Math.round(video.getFrameRate())).setSize(video.getSize()))
				.setAudioAttributes(new AudioAttributes().setCodec(audio.getDecoder()).setBitRate(audio.getBitRate())
						.setChannels(audio.getChannels()).setSamplingRate(audio.getSamplingRate()));
		// Both buttons stay disabled until finish, so neither a new analysis nor a second
		// conversion can start during encoding.
		convertBtn.setDisable(true);
		inputFileBtn.setDisable(true);
		new BackgroundService<File>() {

			@Override
			public File task() throws Exception {
				statusBarService.initProgressBar();
				statusBarService.updateStatusMsg("Converting.....");
				try {
					// Blocks the worker thread until ffmpeg has written the whole target.
					encoder.encode(movie, target, attributes);
					return target;
				} catch (Exception e) {
					statusBarService.updateStatusMsg(e.getMessage());
					e.printStackTrace();
					return null;
				}
			}

			@Override
			public void finish(File result) {
				convertBtn.setDisable(false);
				inputFileBtn.setDisable(false);
				if (result != null) {
					statusBarService.updateStatusMsg("Converted into " + result.getAbsolutePath());
				}
			}
		}.invoke();
	}
}
