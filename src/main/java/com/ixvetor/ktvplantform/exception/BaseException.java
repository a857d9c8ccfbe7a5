/*
 * Unchecked exception for app errors, built from either a message or a wrapped cause.
 */
package com.ixvetor.ktvplantform.exception;

/**
 * 应用基础异常
 */
public class BaseException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public BaseException(Throwable cause) {
		super(cause);
	}

	public BaseException(String message) {
		super(message);
	}
}
