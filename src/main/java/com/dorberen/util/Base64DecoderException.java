package com.dorberen.util;

/**
 * Thrown by Base64.decode when its input is not valid Base64.
 */
public class Base64DecoderException extends Exception {
	private static final long serialVersionUID = 1L;

	public Base64DecoderException(String message) {
		super(message);
	}
}
