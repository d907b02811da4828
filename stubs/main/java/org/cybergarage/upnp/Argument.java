// Stands in for CyberLink's Argument: one in or out argument of an action, with its current value.
package org.cybergarage.upnp;

public class Argument {
	private final String name;
	private final boolean in;
	private String value = "";

	public Argument(String name, boolean in) {
		this.name = name;
		this.in = in;
	}

	public String getName() {
		return name;
	}

	public boolean isInDirection() {
		return in;
	}

	public boolean isOutDirection() {
		return !in;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
