package com.drishlent.dlite.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The roles a tab is meant for; this program has no users or roles, so nothing enforces it.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Roles {
	/**
	 * The shell does not read this annotation; the names are free text.
	 */
	String[] type();
}
