// Stands in for xUtils' ResponseInfo: the answer of one request.
package com.lidroid.xutils.http;

/**
 * Only the result is kept, whereas xUtils' ResponseInfo also carries the status code and headers.
 */
public class ResponseInfo<T> {
	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
