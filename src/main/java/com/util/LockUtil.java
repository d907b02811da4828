/*
 * Checks an application name against a remote XML list of applications and their status. getStatus
 * downloads the list with a blocking HTTP GET and passes the stream to getApplications for
 * parsing. It returns false only when an entry with exactly that name has status "false"; names
 * not listed, or listed with another status, give true. Network and parse errors propagate to the
 * caller.
 */
package com.util;

import android.util.Xml;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class LockUtil {

	public static Boolean getStatus(String appString) throws Exception {
		String path = "http://www.lock.example/applications.xml";
		URL url = new URL(path);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		// Only the read wait is limited to five seconds; the connect wait keeps the connection's
		// default.
		conn.setReadTimeout(5000);
		conn.setRequestMethod("GET");
		InputStream inStream = conn.getInputStream();
		List<Application> list = getApplications(inStream);
		
		for(int i = 0; i < list.size(); i++){
			Application application = list.get(i);
			if(appString.equals(application.getName()) && application.getStatus().equals("false")){
				return false;
			}
		}
		return true;
	}
	
	public static List<Application> getApplications(InputStream inStream) throws Exception{
		List<Application> list = null;
		Application application = null;
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(inStream, "UTF-8");
		int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					list = new ArrayList<Application>();
					break;
				case XmlPullParser.START_TAG:
					String tag = parser.getName();
					if ("application".equals(tag)) {
						application = new Application();
						// The first attribute of each application element is parsed as its id; a
						// missing or non-numeric attribute throws.
						application.setId(new Integer(parser.getAttributeValue(0)));
					}
					if (application != null) {
						
						if ("name".equals(tag)) {
							application.setName(new String(parser.nextText()));
						} else if ("status".equals(tag)){
							application.setStatus(new String(parser.nextText()));
						}
					}
					break;
				case XmlPullParser.END_TAG:
					if ("application".equals(parser.getName())) {
						// The list exists here because START_DOCUMENT is the parser's first event;
						// name and status tags are read only between an application's opening and
						// closing tags.
						list.add(application);
						application = null;
					}
					break;
				}
				eventType = parser.next();
			
		}
		
		return list;
		
	}
}
