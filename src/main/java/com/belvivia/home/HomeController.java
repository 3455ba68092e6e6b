/*
 * Declares the home controller type as an EmbeddedController that adds no members of its own.
 */
package com.belvivia.home;

import com.drishlent.dlite.EmbeddedController;

public interface HomeController  extends EmbeddedController {

}
