// Stands in for the toy SDK's GENA subscription callback.
package com.androidwiimusdk.library.upnp;

import org.teleal.cling.model.gena.CancelReason;
import org.teleal.cling.model.gena.GENASubscription;
import org.teleal.cling.model.message.UpnpResponse;

public interface IWiimuSubscriptionEventCallback {
	void established(GENASubscription subscription);

	void eventReceived(GENASubscription subscription);

	void eventsMissed(GENASubscription subscription, int numberOfMissedEvents);

	void failed(GENASubscription subscription, UpnpResponse responseStatus, Exception exception, String defaultMsg);

	void ended(GENASubscription subscription, CancelReason reason, UpnpResponse responseStatus);
}
