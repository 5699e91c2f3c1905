/*
 * Unchecked exception type with nothing but a serialization id added.
 */
package com.meldelix.livepoker.application.exceptions;

public class UserNotRegisteredException extends RuntimeException {
	
	private static final long serialVersionUID = 5558009851963753565L;
	
}
