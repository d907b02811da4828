// Stands in for CyberLink's Service: type and URLs from the device description, actions read from its SCPD on first use.
package org.cybergarage.upnp;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

public class Service {
	private final String serviceType, scpdURL, controlURL, eventSubURL;
	private List<Action> actions;

	Service(URL base, Element service) throws IOException {
		serviceType = UPnP.text(service, "serviceType");
		scpdURL = new URL(base, UPnP.text(service, "SCPDURL")).toString();
		controlURL = new URL(base, UPnP.text(service, "controlURL")).toString();
		eventSubURL = new URL(base, UPnP.text(service, "eventSubURL")).toString();
	}

	public String getServiceType() {
		return serviceType;
	}

	/**
	 * Resolved to an absolute URL here, whereas CyberLink's getControlURL returns the
	 * description's text as written, which may be relative.
	 */
	public String getControlURL() {
		return controlURL;
	}

	public String getEventSubURL() {
		return eventSubURL;
	}

	/** Empty when the SCPD cannot be read; it is read again on the next call. */
	private synchronized List<Action> getActionList() {
		if (actions == null) {
			try {
				List<Action> list = new ArrayList<Action>();
				for (Element a : UPnP.children(UPnP.child(UPnP.get(new URL(scpdURL)), "actionList"), "action")) {
					list.add(new Action(this, a));
				}
				actions = list;
			} catch (IOException e) {
				return new ArrayList<Action>();
			}
		}
		return actions;
	}

	public Action getAction(String name) {
		for (Action a : getActionList()) {
			if (a.getName().equals(name)) {
				return a;
			}
		}
		return null;
	}
}
