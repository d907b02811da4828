// Stands in for xUtils' HttpException: a failed request (HTTP status or I/O error).
package com.lidroid.xutils.exception;

/**
 * No status code is kept, whereas xUtils' HttpException also carries one, read by
 * getExceptionCode.
 */
public class HttpException extends Exception {

	public HttpException(String detailMessage) {
		super(detailMessage);
	}

	public HttpException(Throwable cause) {
		super(cause);
	}
}
