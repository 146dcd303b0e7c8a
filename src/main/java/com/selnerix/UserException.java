package com.selnerix;

/**
 * An error whose message is shown to the user. The link resource id names a string with a help
 * url, 0 for none.
 */
public class UserException extends RuntimeException {
	public final boolean isUnexpectedException;
	private final int resourceIdForLink;

	public UserException(String message) {
		this(false, message, 0, null);
	}

	public UserException(String message, int linkResourceId) {
		this(false, message, linkResourceId, null);
	}

	public UserException(boolean isUnexpected, String message, int linkResourceId, Exception cause) {
		super(message, cause);
		this.isUnexpectedException = isUnexpected;
		this.resourceIdForLink = linkResourceId;
	}

	public int getResourceIdForLink() {
		return resourceIdForLink;
	}
}
