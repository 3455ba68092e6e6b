/*
 * Checks the clip paths and the output folder, then joins the clips through a concat filter graph
 * into a new H.264/AAC MP4 named after the current time, all on a worker thread. Validation errors
 * are thrown inside the same try as encoding errors, so every failure ends as a status message and
 * a null result, and finish reports only a finished merge.
 */
package com.belvivia.service;

import com.drishlent.dlite.annotation.Inject;
import com.drishlent.dlite.annotation.Service;
import com.drishlent.dlite.service.BackgroundService;
import com.drishlent.dlite.service.StatusBarService;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import ws.schild.jave.Encoder;
import ws.schild.jave.MultimediaObject;
import ws.schild.jave.encode.AudioAttributes;
import ws.schild.jave.encode.EncodingAttributes;
import ws.schild.jave.encode.VideoAttributes;
import ws.schild.jave.filters.FilterChain;
import ws.schild.jave.filters.FilterGraph;
import ws.schild.jave.filters.MediaConcatFilter;

/**
 * Joins MP4 files, in their order, into one new MP4 file with the ffmpeg that JAVE bundles.
 */
@Service
public class Mp4MergerService {
	@Inject
	private StatusBarService statusBarService;

	/**
	 * Blank entries are skipped; every other entry must be a readable file with a video and an audio
	 * stream, and the clips must share their frame size.
	 */
	public void merge(final String[] videoUrls, final String outputDir) {
		new BackgroundService<File>() {

			@Override
			public File task() throws Exception {
				statusBarService.initProgressBar();
				statusBarService.updateStatusMsg("Merging.....");
				try {
					List<MultimediaObject> videos = new ArrayList<>();
					for (String videoUrl : videoUrls) {
						// Null or blank entries are left out: {"a.mp4", "", "b.mp4"} gives two
						// inputs.
						if (videoUrl != null && !videoUrl.isBlank()) {
							File video = new File(videoUrl);
							// Checked before any encoding starts, so a missing clip leaves
							// outputDir untouched.
							if (!video.isFile()) {
								throw new FileNotFoundException("No such file: " + videoUrl);
							}
							videos.add(new MultimediaObject(video));
						}
					}
					// Checked after the clips, so when both a clip and the folder are missing the
					// message names the clip.
					if (!new File(outputDir).isDirectory()) {
						throw new FileNotFoundException("No output folder: " + outputDir);
					}
					// The millisecond timestamp keeps merges started at different moments from
					// overwriting each other.
					File target = new File(outputDir, "merged-" + System.currentTimeMillis() + ".mp4");
					// The filter is told the number of inputs; with two clips it joins the first
					// then the second.
					FilterGraph concat = new FilterGraph(new FilterChain(new MediaConcatFilter(videos.size())));
					EncodingAttributes attributes = new EncodingAttributes().setOutputFormat("mp4")
							.setVideoAttributes(new VideoAttributes().setCodec("libx264").setComplexFiltergraph(concat))
							.setAudioAttributes(new AudioAttributes().setCodec("aac"));
					// The list order is the order of the clips in the result.
					new Encoder().encode(videos, target, attributes);
					return target;
				} catch (Exception e) {
					statusBarService.updateStatusMsg(e.getMessage());
					e.printStackTrace();
					return null;
				}
			}

			@Override
			public void finish(File result) {
				if (result != null) {
					statusBarService.updateStatusMsg("Merged into " + result.getAbsolutePath());
				}
			}
		}.invoke();
	}
}
