/*
 * Stand-in for xUtils 2's HttpException (the library is not on the registries): a failed request.
 */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
	public HttpException(String message) {
		super(message);
	}

	public HttpException(Throwable cause) {
		super(cause);
	}
}
