// Stands in for xUtils' HttpHandler: the handle send() returns for one request.
package com.lidroid.xutils.http;

/**
 * The handle is empty and cannot cancel its request, unlike xUtils' HttpHandler, which has
 * cancel().
 */
public class HttpHandler<T> {
}
