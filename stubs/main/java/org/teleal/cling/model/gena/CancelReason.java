// Stands in for Cling's CancelReason: why a subscription ended.
package org.teleal.cling.model.gena;

public enum CancelReason {
	/**
	 * Only this value, whereas Cling's CancelReason also has EXPIRED and RENEWAL_FAILED, among
	 * others.
	 */
	DEVICE_WAS_REMOVED
}
