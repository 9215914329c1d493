/*
 * Checked exception with the four usual Exception constructors, carrying only a message, a cause
 * or both.
 */
package com.torvelio.tools.spacebrowser;

public class SpaceConfigException extends Exception {

	static final long serialVersionUID = -8082479954322801315L;
	
	public SpaceConfigException() {
	}
	
	public SpaceConfigException(String message) {
		super(message);
	}
	
	public SpaceConfigException(String message, Throwable cause) {
		super(message, cause);
	}
	
	public SpaceConfigException(Throwable cause) {
		super(cause);
	}
}
