package com.belvivia;

import com.belvivia.home.impl.HomeControllerImpl;
import com.belvivia.macd.MacdControllerImpl;
import com.belvivia.movie.converter.MovieConverterController;
import com.belvivia.movie.merger.MovieMergerController;
import com.belvivia.youtube.tag.TagController;
import com.drishlent.dlite.DliteApplication;

/**
 * Starts the program. It does not extend Application, so that a plain classpath launch works.
 */
public class Main {
	static final Class<?>[] CONTROLLERS = { HomeControllerImpl.class, MacdControllerImpl.class, TagController.class,
			MovieMergerController.class, MovieConverterController.class };

	public static void main(String[] args) {
		// Returns only when the JavaFX runtime exits, because launch() blocks until then.
		DliteApplication.run(CONTROLLERS);
	}
}
