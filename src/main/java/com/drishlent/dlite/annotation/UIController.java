package com.drishlent.dlite.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The FXML view the shell loads for this controller, and whether it is shown at start.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface UIController {
	/**
	 * A classpath resource path with no leading slash; when it is absent, createNodeIfFxmlNotExist
	 * supplies the view.
	 */
	String fxmlPath();

	boolean isLandingPage() default false;
}
