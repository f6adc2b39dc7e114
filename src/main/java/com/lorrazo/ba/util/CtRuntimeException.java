package com.lorrazo.ba.util;

/** An unchecked error whose message is shown to the user as it is. */
public class CtRuntimeException extends RuntimeException {
	public CtRuntimeException(String message) {
		super(message);
	}

	public CtRuntimeException(Throwable cause) {
		super(cause.getMessage(), cause);
	}
}
