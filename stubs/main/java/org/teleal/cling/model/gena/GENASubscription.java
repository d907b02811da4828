// Stands in for Cling's GENASubscription: a GENA event subscription and its last evented values.
package org.teleal.cling.model.gena;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class GENASubscription {
	/**
	 * Values are plain strings here, whereas Cling keeps StateVariableValue objects.
	 */
	private final Map<String, String> currentValues = new ConcurrentHashMap<String, String>();
	private long currentSequence;

	public Map<String, String> getCurrentValues() {
		return currentValues;
	}

	public long getCurrentSequence() {
		return currentSequence;
	}

	public void setCurrentSequence(long seq) {
		currentSequence = seq;
	}
}
