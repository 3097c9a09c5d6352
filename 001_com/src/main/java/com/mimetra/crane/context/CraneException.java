/*
 * Unchecked base exception for this client, with or without a message.
 */
package com.mimetra.crane.context;

public class CraneException extends RuntimeException {
    private static final long serialVersionUID = 1;

    public CraneException() {
		super();
	}

	public CraneException(String message) {
		super(message);
	}

}
