/*
 * Process-wide singleton that lazily builds one shared HttpUtils client and uses it to POST
 * uploads. getInstance returns the holder-created instance, and getHttpUtils creates and
 * configures the client on first use. upload sends the request, logs progress and failures, and
 * passes only a non-null, non-empty response to the listener; the caller gets back the handler of
 * the request in flight.
 */
package com.http;

import com.charon.dmc.util.LogUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

public class XHttpUtils {
	/**
	 * The holder class is initialized only on the first getInstance call, so the instance is
	 * created lazily and the JVM's class-init locking guards its construction.
	 */
	private static class XHttpUtilsHolder {
		public static final XHttpUtils INSTANCE = new XHttpUtils();
	}

	private HttpUtils httpUtils;

	private XHttpUtils() {
	};

	public static XHttpUtils getInstance() {
		return XHttpUtilsHolder.INSTANCE;
	}

	public HttpUtils getHttpUtils() {
		if (httpUtils != null) {
			return httpUtils;
		} else {
			httpUtils = new HttpUtils();
			httpUtils.configCurrentHttpCacheExpiry(3000);
			httpUtils.configTimeout(10000);
			return httpUtils;
		}
	}

	public HttpHandler<String> upload(String url, RequestParams params,
			final OnUploadSuccessListener onUploadSuccessListener) {
		HttpHandler<String> handler = getHttpUtils().send(HttpMethod.POST,
				url, params, new RequestCallBack<String>() {

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						LogUtil.e("test", current + "/" + total);
						super.onLoading(total, current, isUploading);
					}

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						if (info.result != null
								&& !info.result.equals("")) {
							onUploadSuccessListener.onUploadSuccess(info.result);
						}
					}

					@Override
					public void onFailure(HttpException e, String s) {
						LogUtil.e("test", "failed" + e.toString() + "-----" + s);
					}

				});
		return handler;
	}
}
