package com.drishlent.dlite.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The place of the controller's button in the toolbar, lowest first.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface UITabIndex {
	/**
	 * Controllers left at the default keep their relative order among themselves.
	 */
	int value() default 0;
}
