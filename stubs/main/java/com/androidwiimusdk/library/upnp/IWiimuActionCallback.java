// Stands in for the toy SDK's action callback: the out-arguments of a UPnP action, or its failure.
package com.androidwiimusdk.library.upnp;

import java.util.Map;

public interface IWiimuActionCallback {
	void success(Map actionOut);

	void failure(Exception error);
}
