// Stands in for CyberLink's ArgumentList: an action's arguments, looked up by name.
package org.cybergarage.upnp;

import java.util.ArrayList;

public class ArgumentList extends ArrayList<Argument> {

	public Argument getArgument(String name) {
		for (Argument a : this) {
			if (a.getName().equals(name)) {
				return a;
			}
		}
		return null;
	}
}
