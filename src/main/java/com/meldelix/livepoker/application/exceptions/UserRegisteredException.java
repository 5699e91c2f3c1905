/*
 * Unchecked exception type that adds only a serialization id field.
 */
package com.meldelix.livepoker.application.exceptions;

public class UserRegisteredException extends RuntimeException {
	
	private static final long serialVersionUID = -2205035468539275055L;
	
}
