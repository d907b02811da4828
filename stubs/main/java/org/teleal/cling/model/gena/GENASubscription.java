// Stands in for Cling's GENASubscription: a GENA event subscription, its SID and the last evented values.
package org.teleal.cling.model.gena;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class GENASubscription {
	private final Map<String, String> currentValues = new ConcurrentHashMap<String, String>();
	private String subscriptionId;
	private long currentSequence;

	public Map<String, String> getCurrentValues() {
		return currentValues;
	}

	public String getSubscriptionId() {
		return subscriptionId;
	}

	public void setSubscriptionId(String sid) {
		subscriptionId = sid;
	}

	public long getCurrentSequence() {
		return currentSequence;
	}

	public void setCurrentSequence(long seq) {
		currentSequence = seq;
	}
}
