// Stands in for xUtils' HttpUtils: real HTTP (HttpURLConnection, so http.proxyHost/Port apply) on a worker thread, callbacks on the main looper.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpUtils {
	private static final ExecutorService POOL = Executors.newCachedThreadPool();
	private int timeout = 15000;

	public HttpUtils configTimeout(int timeout) {
		this.timeout = timeout;
		return this;
	}

	/** xUtils caches GET answers only; every call here is a POST, so nothing is kept. */
	public HttpUtils configCurrentHttpCacheExpiry(long expiry) {
		return this;
	}

	public <T> HttpHandler<T> send(final HttpMethod method, final String url, final RequestParams params,
			final RequestCallBack<T> callBack) {
		final Handler main = new Handler(Looper.getMainLooper());
		callBack.onStart();
		POOL.execute(new Runnable() {
			public void run() {
				try {
					@SuppressWarnings("unchecked")
					final T result = (T) execute(method, url, params, callBack, main);
					main.post(new Runnable() {
						public void run() {
							callBack.onSuccess(new ResponseInfo<T>(result));
						}
					});
				} catch (final Exception e) {
					final HttpException he = e instanceof HttpException ? (HttpException) e : new HttpException(e);
					main.post(new Runnable() {
						public void run() {
							callBack.onFailure(he, he.getMessage());
						}
					});
				}
			}
		});
		return new HttpHandler<T>();
	}

	private String execute(HttpMethod method, String url, RequestParams params, final RequestCallBack<?> cb,
			Handler main)
			throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(timeout);
		conn.setReadTimeout(timeout);
		conn.setRequestMethod(method.name());
		if (params != null && method == HttpMethod.POST) {
			conn.setDoOutput(true);
			List<Object> parts = new ArrayList<Object>(); // byte[] pieces and Files, in order
			String boundary = "----xu" + System.nanoTime();
			if (params.hasFile()) {
				conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
				for (Object[] p : params.bodyParams) {
					String head = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + p[0] + "\"";
					if (p[1] instanceof File) {
						head += "; filename=\"" + ((File) p[1]).getName()
								+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n";
						parts.add(head.getBytes("UTF-8"));
						parts.add(p[1]);
						parts.add("\r\n".getBytes("UTF-8"));
					} else {
						parts.add((head + "\r\n\r\n" + p[1] + "\r\n").getBytes("UTF-8"));
					}
				}
				parts.add(("--" + boundary + "--\r\n").getBytes("UTF-8"));
			} else {
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				StringBuilder sb = new StringBuilder();
				for (Object[] p : params.bodyParams) {
					if (sb.length() > 0)
						sb.append('&');
					sb.append(URLEncoder.encode((String) p[0], "UTF-8")).append('=')
							.append(URLEncoder.encode(p[1] == null ? "" : (String) p[1], "UTF-8"));
				}
				parts.add(sb.toString().getBytes("UTF-8"));
			}
			long total = 0;
			for (Object o : parts)
				total += o instanceof File ? ((File) o).length() : ((byte[]) o).length;
			conn.setFixedLengthStreamingMode(total);
			OutputStream out = conn.getOutputStream();
			long sent = 0;
			byte[] buf = new byte[8192];
			for (Object o : parts) {
				if (o instanceof byte[]) {
					out.write((byte[]) o);
					sent += ((byte[]) o).length;
					continue;
				}
				InputStream in = new FileInputStream((File) o);
				try {
					for (int n; (n = in.read(buf)) > 0;) {
						out.write(buf, 0, n);
						sent += n;
						// Progress is reported only while file parts are sent, whereas xUtils also
						// calls onLoading while the response downloads, with isUploading false.
						loading(main, cb, total, sent);
					}
				} finally {
					in.close();
				}
			}
			out.close();
		}
		int code = conn.getResponseCode();
		if (code >= 300)
			throw new HttpException(conn.getResponseMessage());
		try (InputStream in = conn.getInputStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	private static void loading(Handler main, final RequestCallBack<?> cb, final long total, final long current) {
		main.post(new Runnable() {
			public void run() {
				cb.onLoading(total, current, true);
			}
		});
	}
}
