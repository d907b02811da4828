// Stands in for CyberLink's Action: arguments from the service's SCPD; postControlAction is a SOAP call to the control URL.
package org.cybergarage.upnp;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.w3c.dom.Element;

public class Action {
	private final Service service;
	private final String name;
	private final ArgumentList arguments = new ArgumentList();
	private int errorCode;
	private String errorDescription = "";

	Action(Service service, Element action) {
		this.service = service;
		name = UPnP.text(action, "name");
		for (Element a : UPnP.children(UPnP.child(action, "argumentList"), "argument")) {
			arguments.add(new Argument(UPnP.text(a, "name"), !"out".equalsIgnoreCase(UPnP.text(a, "direction"))));
		}
	}

	public String getName() {
		return name;
	}

	public Argument getArgument(String name) {
		return arguments.getArgument(name);
	}

	public ArgumentList getOutputArgumentList() {
		return filter(false);
	}

	private ArgumentList filter(boolean in) {
		ArgumentList list = new ArgumentList();
		for (Argument a : arguments) {
			if (a.isInDirection() == in) {
				list.add(a);
			}
		}
		return list;
	}

	/** An unknown argument name is ignored. */
	public void setArgumentValue(String name, String value) {
		Argument a = getArgument(name);
		if (a != null) {
			a.setValue(value);
		}
	}

	public void setArgumentValue(String name, int value) {
		setArgumentValue(name, Integer.toString(value));
	}

	/** The UPnP error code of the last failed call (0 after success), and its description. */
	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorDescription() {
		return errorDescription;
	}

	/**
	 * Sends the in-arguments, reads the out-arguments of the response into this action. False on a SOAP fault or an
	 * I/O error.
	 */
	public boolean postControlAction() {
		StringBuilder b = new StringBuilder("<u:").append(name).append(" xmlns:u=\"").append(service.getServiceType()).append("\">");
		for (Argument a : filter(true)) {
			b.append('<').append(a.getName()).append('>').append(UPnP.escape(a.getValue())).append("</")
					.append(a.getName()).append('>');
		}
		b.append("</u:").append(name).append('>');
		try {
			// Unlike CyberLink, whose postControlAction posts to the device's control URL wherever
			// it sits on the network, this stub opens it through UPnP.open, which refuses any host
			// that is not a loopback address; that refusal is an IOException, so the catch below
			// records error code -1 and the call returns false.
			HttpURLConnection c = UPnP.open(new URL(service.getControlURL()));
			c.setRequestMethod("POST");
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "text/xml; charset=\"utf-8\"");
			c.setRequestProperty("SOAPACTION", "\"" + service.getServiceType() + "#" + name + "\"");
			OutputStream out = c.getOutputStream();
			out.write(UPnP.envelope(b.toString()).getBytes("UTF-8"));
			out.close();
			int code = c.getResponseCode();
			InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream();
			Element body = UPnP.child(UPnP.parse(in), "Body");
			Element response = UPnP.child(body, null);
			if (code == 200 && response != null && !"Fault".equals(UPnP.name(response))) {
				for (Element e : UPnP.children(response, null)) {
					Argument a = getArgument(UPnP.name(e));
					if (a != null && a.isOutDirection()) {
						a.setValue(e.getTextContent());
					}
				}
				errorCode = 0;
				errorDescription = "";
				return true;
			}
			Element error = UPnP.child(UPnP.child(response, "detail"), "UPnPError");
			errorCode = error == null ? code : Integer.parseInt(UPnP.text(error, "errorCode"));
			errorDescription = error == null ? "HTTP " + code : UPnP.text(error, "errorDescription");
		} catch (Exception e) {
			errorCode = -1;
			errorDescription = e.toString();
		}
		return false;
	}
}
