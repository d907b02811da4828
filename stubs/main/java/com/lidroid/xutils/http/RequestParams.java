// Stands in for xUtils' RequestParams: the form fields and file parts of one request.
package com.lidroid.xutils.http;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {
	/** name/value pairs in the order added; a value is a String or a File */
	public final List<Object[]> bodyParams = new ArrayList<Object[]>();

	public void addBodyParameter(String name, String value) {
		bodyParams.add(new Object[] { name, value });
	}

	public void addBodyParameter(String name, File file) {
		bodyParams.add(new Object[] { name, file });
	}

	public boolean hasFile() {
		for (Object[] p : bodyParams)
			if (p[1] instanceof File)
				return true;
		return false;
	}
}
