// Stands in for the media server's LogFactory: one CommonLog per caller.
package com.github.mediaserver.util;

public class LogFactory {
	public static CommonLog createLog() {
		return new CommonLog();
	}
}
