package com.drishlent.dlite;

/**
 * Base for controllers that need no start-up work of their own.
 */
public abstract class AbstractEmbeddedController implements EmbeddedController {

	/**
	 * The shell calls init() once, after the view is loaded and the stage is set.
	 */
	@Override
	public void init() {
	}
}
