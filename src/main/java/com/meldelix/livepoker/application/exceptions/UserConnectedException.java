/*
 * Unchecked exception type that adds nothing beyond a serialization id.
 */
package com.meldelix.livepoker.application.exceptions;

public class UserConnectedException extends RuntimeException {
	
	private static final long serialVersionUID = -7807703845382696338L;
	
}
