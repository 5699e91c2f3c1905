/*
 * Unchecked exception type declaring only a serialization id of its own.
 */
package com.meldelix.livepoker.application.exceptions;

public class UserNotConnectedException extends RuntimeException {
	
	private static final long serialVersionUID = -710634107104668196L;
	
}
