/*
 * Talks to a networked audio device over plain HTTP GETs of the form deviceIp +
 * "/httpapi.asp?command=...", and to a remote web service over asynchronous xUtils POSTs. The
 * device calls run synchronously on the caller's thread. They read the whole response body into
 * one string and either parse it as JSON, compare it with "OK" or hand it back raw. getWifiBeans
 * and sendPlayList record the device address in BaseApplication.deviceIp on success and clear it
 * on a non-200 reply, and most other device methods build their URL from that field, so one of
 * those two must succeed first. The web-service calls report back through broadcasts and by
 * writing to the local database or the application's collect list.
 */
package com.http;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.bean.CollectionItem;
import com.bean.WifiBean;
import com.db.DatabaseHelper;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.main.BaseApplication;
import com.util.CodeChange;
import com.util.Consts;
import com.util.LogUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stateless apart from three static fields, so every method is static and callable without an
 * instance; results come back through return values, BaseApplication fields, broadcasts or the
 * database.
 */
public class HttpRequest {

	/**
	 * Holds the response, entity and content stream of whichever device request ran last; each
	 * method overwrites all three, so they stay meaningful only until the next call.
	 */
	private static HttpResponse httpResponse;
	private static HttpEntity httpEntity;
	private static InputStream inputStream;

	public static List<WifiBean> getWifiBeans(String deviceip) {

		List<WifiBean> wifiBeans = new ArrayList<WifiBean>();
		String url = deviceip + "/httpapi.asp?command=wlanGetApListEx";

		LogUtils.e("test", "url==" + url);

		try {
			HttpGet httpGet = new HttpGet(url);
			HttpClient httpClient = new DefaultHttpClient();

			httpResponse = httpClient.execute(httpGet);
			System.out.println("codeStatus:"
					+ httpResponse.getStatusLine().getStatusCode());
			LogUtils.e("test",
					"codeStatus=="
							+ httpResponse.getStatusLine().getStatusCode());

			// Only a 200 reply stores deviceip as the app-wide device address. A non-200 reply
			// clears it, and an exception leaves it as it was.
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				BaseApplication.getInstance().deviceIp = deviceip;

				httpEntity = httpResponse.getEntity();
				inputStream = httpEntity.getContent();
				BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(
						inputStream));
				String rssult = "";
				// Lines are joined with no separator, so line breaks in the body are dropped
				// before the JSON is parsed.
				while (true) {
					String readLine = bufferedReader.readLine();
					if (readLine == null) {
						break;
					}
					rssult += readLine;
				}
				LogUtils.e("test", "rssult==" + rssult);

				System.out.println("result=" + rssult);

				JSONObject json_data = new JSONObject(rssult.toString());
				int number = json_data.getInt("res");

				if (number == 0) {// 表示只扫除一个wifi
					json_data = new JSONObject(rssult.toString());
					// Here "aplist" is read as a single object. If the device sends an array while
					// res is 0, getJSONObject throws and the empty list is returned.
					JSONObject app_data = json_data.getJSONObject("aplist");
					String ssid = app_data.getString("ssid");
					String channel = app_data.getString("channel");
					int rssi = app_data.getInt("rssi");
					String auth = app_data.getString("auth");
					String encry = app_data.getString("encry");

					// The device sends SSIDs hex-encoded; CodeChange.hexStr2Str turns them back
					// into text before the bean is built.
					ssid = CodeChange.hexStr2Str(ssid);

					WifiBean wifiBean = new WifiBean(ssid, channel, rssi, auth,
							encry);

					LogUtils.e("httprequest", wifiBean.toString());
					wifiBeans.add(wifiBean);
					return wifiBeans;

				} else {// 表示多个
					json_data = new JSONObject(rssult.toString());
					// Any res other than 0 is treated as an array. An object here makes
					// getJSONArray throw, and the catch returns whatever was collected so far.
					JSONArray json_app = json_data.getJSONArray("aplist");

					for (int i = 0; i < json_app.length(); i++) {
						JSONObject result = json_app.optJSONObject(i);
						String ssid = result.getString("ssid");
						String channel = result.getString("channel");
						int rssi = result.getInt("rssi");
						String auth = result.getString("auth");
						String encry = result.getString("encry");
						ssid = CodeChange.hexStr2Str(ssid);
						WifiBean wifiBean = new WifiBean(ssid, channel, rssi,
								auth, encry);
						LogUtils.e("httprequest", wifiBean.toString());
						wifiBeans.add(wifiBean);

					}
					return wifiBeans;
				}

			} else {
				BaseApplication.getInstance().deviceIp = null;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return wifiBeans;
	}

	/**
	 * Fetches the device's local playlist as decoded file names from the address stored in
	 * BaseApplication. It signals the outcome through broadcasts rather than the return value,
	 * which is an empty list on failure.
	 */
	public static List<String> getLocaList(Context context) {

		List<String> Locallist = new ArrayList<String>();
		String url = BaseApplication.getInstance().deviceIp
				+ "/httpapi.asp?command=getLocalPlayList";

		LogUtils.e("test", "url==" + url);

		try {
			HttpGet httpGet = new HttpGet(url);
			HttpClient httpClient = new DefaultHttpClient();

			httpResponse = httpClient.execute(httpGet);
			System.out.println("codeStatus:"
					+ httpResponse.getStatusLine().getStatusCode());
			LogUtils.e("test",
					"codeStatus=="
							+ httpResponse.getStatusLine().getStatusCode());

			if (httpResponse.getStatusLine().getStatusCode() == 200) {

				httpEntity = httpResponse.getEntity();
				inputStream = httpEntity.getContent();
				BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(
						inputStream));
				String rssult = "";
				while (true) {
					String readLine = bufferedReader.readLine();
					if (readLine == null) {
						break;
					}
					rssult += readLine;
				}
				LogUtils.e("test", "rssult==" + rssult);

				System.out.println("result=" + rssult);
				// "media_play_init" is sent as soon as a 200 body is read, before parsing. A later
				// JSON failure therefore yields both "media_play_init" and "failed".
				context.sendBroadcast(new Intent("media_play_init"));

				JSONObject json_data = new JSONObject(rssult.toString());
				// A "num" of 0 selects the single-object form of "locallist"; every other value,
				// including a count of 1, takes the array branch.
				int number = json_data.getInt("num");

				if (number == 0) {// 表示只有一个歌曲
					json_data = new JSONObject(rssult.toString());
					JSONObject app_data = json_data
							.getJSONObject("locallist");
					String name = app_data.getString("file");
					name = CodeChange.hexStr2Str(name);
					Locallist.add(name);

					LogUtils.e("httprequest", name);
					context.sendBroadcast(new Intent("success"));

				} else {// 表示多个
					json_data = new JSONObject(rssult.toString());
					JSONArray json_app = json_data
							.getJSONArray("locallist");
					for (int i = 0; i < json_app.length(); i++) {
						JSONObject result = json_app.optJSONObject(i);
						String name = result.getString("file");
						name = CodeChange.hexStr2Str(name);
						Locallist.add(name);

						LogUtils.e("httprequest", name);
					}
					context.sendBroadcast(new Intent("success"));
				}

			} else {
				context.sendBroadcast(new Intent("failed"));
			}

		} catch (Exception e) {
			e.printStackTrace();
			context.sendBroadcast(new Intent("failed"));
		}
		return Locallist;
	}

	/**
	 * Asks the device to join the given network. The SSID and password are hex-encoded, and the
	 * channel, auth and encry values are appended as they are. Labels follow each value directly,
	 * e.g. "...channel:6auth:...", with no separator between them. The reply is only logged, so
	 * success must be checked separately, e.g. through getConnectStatus.
	 */
	public static void ConnectWifi(WifiBean wifiBean) {

		String url = BaseApplication.getInstance().deviceIp
				+ "/httpapi.asp?command=wlanConnectApEx:ssid:"
				+ CodeChange.str2HexStr(wifiBean.getSsid()) + "channel:"
				+ wifiBean.getChannel() + "auth:" + wifiBean.getAuth()
				+ "encry:" + wifiBean.getEncry() + "pwd:"
				+ CodeChange.str2HexStr(wifiBean.getPassword()) + "chext:1";

		// the password part is left out of the log
		LogUtils.e("test", "url==" + url.substring(0, url.indexOf("pwd:")));

		try {
			HttpGet httpGet = new HttpGet(url);
			HttpClient httpClient = new DefaultHttpClient();

			httpResponse = httpClient.execute(httpGet);
			System.out.println("codeStatus:"
					+ httpResponse.getStatusLine().getStatusCode());
			LogUtils.e("test",
					"codeStatus=="
							+ httpResponse.getStatusLine().getStatusCode());

			if (httpResponse.getStatusLine().getStatusCode() == 200) {

				httpEntity = httpResponse.getEntity();
				inputStream = httpEntity.getContent();
				BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(
						inputStream));
				String rssult = "";
				while (true) {
					String readLine = bufferedReader.readLine();
					if (readLine == null) {
						break;
					}
					rssult += readLine;
				}
				LogUtils.e("test", "rssult==" + rssult);

				System.out.println("result=" + rssult);

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Renames the device. Uri.encode percent-escapes the name so spaces or reserved characters
	 * can't break the command string. The method returns true only when the body, with line breaks
	 * removed, is exactly "OK"; non-200 replies, any other body and exceptions all give false.
	 */
	public static boolean SetDeviceName(String DeviceName) {

		String url = BaseApplication.getInstance().deviceIp
				+ "/httpapi.asp?command=setDeviceName:" + Uri.encode(DeviceName);

		LogUtils.e("test", "url==" + url);

		try {
			HttpGet httpGet = new HttpGet(url);
			HttpClient httpClient = new DefaultHttpClient();

			httpResponse = httpClient.execute(httpGet);
			System.out.println("codeStatus:"
					+ httpResponse.getStatusLine().getStatusCode());
			LogUtils.e("test",
					"codeStatus=="
							+ httpResponse.getStatusLine().getStatusCode());

			if (httpResponse.getStatusLine().getStatusCode() == 200) {

				httpEntity = httpResponse.getEntity();
				inputStream = httpEntity.getContent();
				BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(
						inputStream));
				String rssult = "";
				while (true) {
					String readLine = bufferedReader.readLine();
					if (readLine == null) {
						break;
					}
					rssult += readLine;
				}

				// A successful "OK" returns before the log lines, so only unexpected bodies are
				// logged.
				if (rssult.equals("OK")) {
					return true;
				}
				LogUtils.e("test", "rssult==" + rssult);
				System.out.println("result=" + rssult);

			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Sends the device's own Wi-Fi password under command setNetwork with the fixed argument 1.
	 * The password is percent-escaped by Uri.encode. The reply is read and logged but not
	 * returned, so callers get no success signal.
	 */
	public static void SetWifiPassword(String password) {
		String url = BaseApplication.getInstance().deviceIp
				+ "/httpapi.asp?command=setNetwork:1:" + Uri.encode(password);

		// the password is left out of the log
		LogUtils.e("test", "url==" + BaseApplication.getInstance().deviceIp
				+ "/httpapi.asp?command=setNetwork:1:");

		try {
			HttpGet httpGet = new HttpGet(url);
			HttpClient httpClient = new DefaultHttpClient();

			httpResponse = httpClient.execute(httpGet);
			System.out.println("codeStatus:"
					+ httpResponse.getStatusLine().getStatusCode());
			LogUtils.e("test",
					"codeStatus=="
							+ httpResponse.getStatusLine().getStatusCode());

			if (httpResponse.getStatusLine().getStatusCode() == 200) {

				httpEntity = httpResponse.getEntity();
				inputStream = httpEntity.getContent();
				BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(
						inputStream));
				String rssult = "";
				while (true) {
					String readLine = bufferedReader.readLine();
					if (readLine == null) {
						break;
					}
					rssult += readLine;
				}
				LogUtils.e("test", "rssult==" + rssult);

				System.out.println("result=" + rssult);

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns true only for a 200 reply whose joined body is exactly "OK". Anything else,
	 * including "ok" or an exception, gives false.
	 */
	public static boolean getConnectStatus() {
		String url = BaseApplication.getInstance().deviceIp
				+ "/httpapi.asp?command=wlanGetConnectState";

		LogUtils.e("test", "url==" + url);

		try {
			HttpGet httpGet = new HttpGet(url);
			HttpClient httpClient = new DefaultHttpClient();

			httpResponse = httpClient.execute(httpGet);
			System.out.println("codeStatus:"
					+ httpResponse.getStatusLine().getStatusCode());
			LogUtils.e("test",
					"codeStatus=="
							+ httpResponse.getStatusLine().getStatusCode());

			if (httpResponse.getStatusLine().getStatusCode() == 200) {

				httpEntity = httpResponse.getEntity();
				inputStream = httpEntity.getContent();
				BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(
						inputStream));
				String rssult = "";
				while (true) {
					String readLine = bufferedReader.readLine();
					if (readLine == null) {
						break;
					}
					rssult += readLine;
				}
				LogUtils.e("test", "rssult==" + rssult);

				System.out.println("result=" + rssult);
				return rssult.equals("OK");

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Despite the name, it returns the hex-decoded "essid" field of the getStatusEx JSON. It
	 * returns an empty string on a non-200 reply, on a missing field or on any exception.
	 */
	public static String getDeviceIP() {
		String url = BaseApplication.getInstance().deviceIp
				+ "/httpapi.asp?command=getStatusEx";

		LogUtils.e("test", "url==" + url);

		String ipstring = "";

		try {
			HttpGet httpGet = new HttpGet(url);
			HttpClient httpClient = new DefaultHttpClient();

			httpResponse = httpClient.execute(httpGet);
			System.out.println("codeStatus:"
					+ httpResponse.getStatusLine().getStatusCode());
			LogUtils.e("test",
					"codeStatus=="
							+ httpResponse.getStatusLine().getStatusCode());

			if (httpResponse.getStatusLine().getStatusCode() == 200) {

				httpEntity = httpResponse.getEntity();
				inputStream = httpEntity.getContent();
				BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(
						inputStream));
				String rssult = "";
				while (true) {
					String readLine = bufferedReader.readLine();
					if (readLine == null) {
						break;
					}
					rssult += readLine;
				}
				LogUtils.e("test", "rssult==" + rssult);

				System.out.println("result=" + rssult);
				JSONObject json_data = new JSONObject(rssult.toString());
				ipstring = json_data.getString("essid");
				ipstring = CodeChange.hexStr2Str(ipstring);
				Log.e("test", "ipstring" + ipstring);
				return ipstring;

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return ipstring;
	}

	/**
	 * Probes the device at ip with getStatus. On a 200 it stores ip in BaseApplication.deviceIp,
	 * and on any other status it clears it, just as getWifiBeans does. The list argument plays no
	 * part in the request.
	 */
	public static void sendPlayList(String ip, List<String> playlist) {

		String url = ip + "/httpapi.asp?command=getStatus";

		LogUtils.e("test", "url==" + url);

		try {
			HttpGet httpGet = new HttpGet(url);
			HttpClient httpClient = new DefaultHttpClient();

			httpResponse = httpClient.execute(httpGet);
			System.out.println("codeStatus:"
					+ httpResponse.getStatusLine().getStatusCode());
			LogUtils.e("test",
					"codeStatus=="
							+ httpResponse.getStatusLine().getStatusCode());

			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				// The address is stored before the body is parsed, so a later JSON failure still
				// leaves the device registered.
				BaseApplication.getInstance().deviceIp = ip;

				httpEntity = httpResponse.getEntity();
				inputStream = httpEntity.getContent();
				BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(
						inputStream));
				String rssult = "";
				while (true) {
					String readLine = bufferedReader.readLine();
					if (readLine == null) {
						break;
					}
					rssult += readLine;
				}
				LogUtils.e("test", "rssult==" + rssult);

				System.out.println("result=" + rssult);
				JSONObject json_data = new JSONObject(rssult.toString());

				// The ssid and internet values are read and discarded. Their only effect is that a
				// body without "data", "ssid" or "internet" throws, and the exception is caught
				// and printed.
				JSONObject data = json_data.getJSONObject("data");
				data.getString("ssid");
				data.getInt("internet");

			} else {
				BaseApplication.getInstance().deviceIp = null;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Tells the device at ip to start its remote update check. The body is logged and discarded,
	 * so progress must be polled with CheckUpdateStatus.
	 */
	public static void CheckUpdate(String ip) {

		String url = ip + "/httpapi.asp?command=getMvRemoteUpdateStartCheck";

		try {
			HttpGet httpGet = new HttpGet(url);
			HttpClient httpClient = new DefaultHttpClient();

			httpResponse = httpClient.execute(httpGet);
			System.out.println("codeStatus:"
					+ httpResponse.getStatusLine().getStatusCode());
			LogUtils.e("test",
					"codeStatus=="
							+ httpResponse.getStatusLine().getStatusCode());

			if (httpResponse.getStatusLine().getStatusCode() == 200) {

				httpEntity = httpResponse.getEntity();
				inputStream = httpEntity.getContent();
				BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(
						inputStream));
				String rssult = "";
				while (true) {
					String readLine = bufferedReader.readLine();
					if (readLine == null) {
						break;
					}
					rssult += readLine;
				}
				LogUtils.e("test", "rssult==" + rssult);

			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns the raw body of getMvRemoteUpdateStatus, or an empty string on a non-200 reply or an
	 * exception. Unlike the other methods, it logs exceptions through LogUtils rather than
	 * printing a stack trace.
	 */
	public static String CheckUpdateStatus(String ip) {

		String url = ip + "/httpapi.asp?command=getMvRemoteUpdateStatus";

		String code = "";

		try {
			HttpGet httpGet = new HttpGet(url);
			HttpClient httpClient = new DefaultHttpClient();

			httpResponse = httpClient.execute(httpGet);
			System.out.println("codeStatus:"
					+ httpResponse.getStatusLine().getStatusCode());
			LogUtils.e("test",
					"codeStatus=="
							+ httpResponse.getStatusLine().getStatusCode());

			if (httpResponse.getStatusLine().getStatusCode() == 200) {

				httpEntity = httpResponse.getEntity();
				inputStream = httpEntity.getContent();
				BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(
						inputStream));
				String rssult = "";
				while (true) {
					String readLine = bufferedReader.readLine();
					if (readLine == null) {
						break;
					}
					rssult += readLine;
				}
				code = rssult;
				LogUtils.e("test", "rssult==" + rssult);

			}

		} catch (Exception e) {
			LogUtils.e("error", e.toString());
		}
		return code;
	}

	/**
	 * Starts the device's remote update download. The outcome is not returned; poll
	 * getDownloadProgress for it.
	 */
	public static void StartDownload(String ip) {
		String url = ip + "/httpapi.asp?command=getMvRemoteUpdateStart";
		try {
			HttpGet httpGet = new HttpGet(url);
			HttpClient httpClient = new DefaultHttpClient();

			httpResponse = httpClient.execute(httpGet);
			System.out.println("codeStatus:"
					+ httpResponse.getStatusLine().getStatusCode());
			LogUtils.e("test",
					"codeStatus=="
							+ httpResponse.getStatusLine().getStatusCode());

			if (httpResponse.getStatusLine().getStatusCode() == 200) {

				httpEntity = httpResponse.getEntity();
				inputStream = httpEntity.getContent();
				BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(
						inputStream));
				String rssult = "";
				while (true) {
					String readLine = bufferedReader.readLine();
					if (readLine == null) {
						break;
					}
					rssult += readLine;
				}
				LogUtils.e("test", "rssult==" + rssult);

			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Queries the same getMvRemoteUpdateStatus command as CheckUpdateStatus and returns the same
	 * raw body, or an empty string on failure.
	 */
	public static String getDownloadProgress(String ip) {
		String url = ip + "/httpapi.asp?command=getMvRemoteUpdateStatus";

		String code = "";

		try {
			HttpGet httpGet = new HttpGet(url);
			HttpClient httpClient = new DefaultHttpClient();

			httpResponse = httpClient.execute(httpGet);
			System.out.println("codeStatus:"
					+ httpResponse.getStatusLine().getStatusCode());
			LogUtils.e("test",
					"codeStatus=="
							+ httpResponse.getStatusLine().getStatusCode());

			if (httpResponse.getStatusLine().getStatusCode() == 200) {

				httpEntity = httpResponse.getEntity();
				inputStream = httpEntity.getContent();
				BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(
						inputStream));
				String rssult = "";
				while (true) {
					String readLine = bufferedReader.readLine();
					if (readLine == null) {
						break;
					}
					rssult += readLine;
				}
				code = rssult;
				LogUtils.e("test", "rssult==" + rssult);

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return code;

	}

	/**
	 * Returns the burn percentage reported by the device, or -1 when the device reports status -1,
	 * the reply is not 200, or any exception occurs. For example, {"status":0,"progress":42} gives
	 * 42 and {"status":-1,"progress":80} gives -1.
	 */
	public static int getBurnProgress(String ip) {

		String url = ip + "/httpapi.asp?command=getMvRomBurnPrecent";

		int Progress = -1;

		try {
			HttpGet httpGet = new HttpGet(url);
			HttpClient httpClient = new DefaultHttpClient();

			httpResponse = httpClient.execute(httpGet);
			System.out.println("codeStatus:"
					+ httpResponse.getStatusLine().getStatusCode());
			LogUtils.e("test",
					"codeStatus=="
							+ httpResponse.getStatusLine().getStatusCode());

			if (httpResponse.getStatusLine().getStatusCode() == 200) {

				httpEntity = httpResponse.getEntity();
				inputStream = httpEntity.getContent();
				BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(
						inputStream));
				String rssult = "";
				while (true) {
					String readLine = bufferedReader.readLine();
					if (readLine == null) {
						break;
					}
					rssult += readLine;
				}
				JSONObject json_data = new JSONObject(rssult.toString());
				int status = json_data.getInt("status");
				// "progress" is read before status is checked, so a body without it throws even
				// when status is -1; the caught exception still ends in -1.
				int progress = json_data.getInt("progress");
				if (status == -1) {
					Progress = -1;
				} else {
					Progress = progress;
				}
				LogUtils.e("test", "rssult==" + rssult);

				return Progress;

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return Progress;

	}

	/**
	 * Strips a web-service envelope. Output starts two characters past the end of the namespace
	 * marker and stops nine characters before the end. For a body shaped like <string
	 * xmlns="marker">[1]</string>, the two skipped characters are the quote and ">", and the nine
	 * trimmed ones are "</string>", leaving "[1]". Null input or input without the marker yields
	 * an empty string.
	 */
	public static String subresult(String result) {

		String rssult = "";
		String header = "http://tempuri.org/";
		if (result != null && result.contains(header)) {
			int headerlenght = result.indexOf(header);
			// the payload begins two characters after the namespace
			headerlenght += header.length() + 2;
			// If fewer than nine characters follow the start index, substring throws. Every caller
			// shown runs this inside a try, so the throw is caught there.
			rssult = result.substring(headerlenght, result.length() - 9);
		}
		return rssult;

	}

	/**
	 * Posts a category id to the web service. The method returns at once, and the result is
	 * handled later in the callback. A failed request broadcasts "internet_failed". A successful
	 * one writes the parsed array into the local database.
	 */
	public static void GetClass(final String category_ID, final Context context) {

		String url = "http://app.vendor.example/WebService/RM_Interface.asmx/ATestFun";
		try {
			RequestParams params = new RequestParams();
			params.addBodyParameter("caregoryID", category_ID);
			HttpUtils http = new HttpUtils();
			http.send(
					com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST,
					url, params, new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException httpException, String message) {
							context.sendBroadcast(new Intent("internet_failed"));
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String result = responseInfo.result;
							DatabaseHelper db = new DatabaseHelper(context,
									null, null, Consts.DB_VERSION);
							try {
								JSONArray arry = new JSONArray(
										subresult(result));
								// Category "1" replaces the whole class list: the table is emptied
								// first, then refilled with name/id pairs. Any other category
								// appends to medialist_table without clearing it, so repeating the
								// call adds the same rows again.
								if (category_ID.equals("1")) {

									db.delete("classlist_table");

									for (int i = 0; i < arry.length(); i++) {
										JSONObject json_data = arry
												.getJSONObject(i);
										HashMap<String, String> item = new HashMap<String, String>();
										item.put("classname",
												json_data
														.getString("category_name"));
										item.put("classid",
												json_data
														.getString("category_ID"));
										db.insert("classlist_table", item);
									}
								} else {
									for (int i = 0; i < arry.length(); i++) {
										JSONObject json_data = arry
												.getJSONObject(i);
										HashMap<String, String> item = new HashMap<String, String>();
										item.put(
												"uploadUserID",
												json_data
														.getString("uploadUserID"));
										item.put("classid",
												json_data
														.getString("category_ID"));
										db.insert("medialist_table", item);
									}
								}

							} catch (Exception e) {
								e.printStackTrace();
							}
							// close sits after the try, so the helper opened above is closed
							// whether or not parsing and inserts succeed.
							db.close();

						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posts a category type and id, and on success appends each entry of "Media_list" to
	 * medialist_table. A network failure broadcasts "internet_failed", but a parse failure ends
	 * silently with no broadcast.
	 */
	public static void getMediaList(final String id,
			final String category_ID, final Context context) {

		String url = "http://app.vendor.example/WebService/RM_Interface.asmx/Add_User";
		try {
			RequestParams params = new RequestParams();
			params.addBodyParameter("caregoryType", id);
			params.addBodyParameter("category_ID", category_ID);
			HttpUtils http = new HttpUtils();
			http.send(
					com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST,
					url, params, new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException httpException, String message) {
							context.sendBroadcast(new Intent("internet_failed"));
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String result = responseInfo.result;
							try {

								JSONObject jsonObj = new JSONObject(
										subresult(result));
								JSONArray arry = jsonObj
										.getJSONArray("Media_list");

								DatabaseHelper db = new DatabaseHelper(context,
										null, null, Consts.DB_VERSION);

								for (int i = 0; i < arry.length(); i++) {
									JSONObject json_data = arry
											.getJSONObject(i);
									HashMap<String, String> item = new HashMap<String, String>();
									// The server's MEDIA_ID is stored under the column key
									// "sleepType", and every row is tagged with isupload "1".
									item.put("sleepType",
											json_data
													.getString("MEDIA_ID"));
									item.put("MEDIA_NAME",
											json_data
													.getString("MEDIA_NAME"));
									item.put("FILEPATH",
											json_data
													.getString("FILEPATH"));
									item.put("IMAGEFILE",
											json_data
													.getString("IMAGEFILE"));
									item.put("LRC_FILE",
											json_data
													.getString("LRC_FILE"));
									item.put("isupload", "1");
									db.insert("medialist_table", item);
								}
								db.close();

							} catch (Exception e) {
							}

						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Loads the user's collection for uuid into BaseApplication.collectList on success. Existing
	 * entries are not removed first; new ones are only added.
	 */
	public static void getCollectList(final String uuid, final Context context) {

		String url = "http://app.vendor.example/WebService/RM_Interface.asmx/Collect_list";
		try {
			RequestParams params = new RequestParams();
			params.addBodyParameter("UUID", uuid);
			HttpUtils http = new HttpUtils();
			http.send(
					com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST,
					url, params, new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException httpException, String message) {
							context.sendBroadcast(new Intent("internet_failed"));
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String result = responseInfo.result;
							try {

								JSONObject jsonObj = new JSONObject(
										subresult(result));
								JSONArray arry = jsonObj
										.getJSONArray("Collect_list");

								for (int i = 0; i < arry.length(); i++) {
									JSONObject json_data = arry
											.getJSONObject(i);

									CollectionItem collectionitem = new CollectionItem();
									collectionitem
											.setCollectionId(json_data
													.getString("FILE_ID"));
									collectionitem
											.setCollectionImage(json_data
													.getString("IMAGEFILE"));
									collectionitem
											.setCollectionName(json_data
													.getString("MEDIA_NAME"));
									collectionitem
											.setCollectionPath(json_data
													.getString("FILE_URL"));
									collectionitem
											.setCollectionsummary(json_data
													.getString("LRC_FILE"));
									// FILE_URL serves as both key and value, so two items with the
									// same URL end up as one entry.
									BaseApplication.getInstance().collectList
											.put(json_data
													.getString("FILE_URL"),
													json_data
															.getString("FILE_URL"));

								}

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posts UUID, file_id and file_url to add an item to the user's collection. The success body
	 * is not inspected, and collectList is not updated here. A failure is logged and broadcast as
	 * "internet_failed".
	 */
	public static void AddCollectList(final String uuid, String mediaId,
			String address, final Context context) {
		String url = "http://app.vendor.example/WebService/RM_Interface.asmx/Collect_add";
		try {
			RequestParams params = new RequestParams();
			params.addBodyParameter("UUID", uuid);
			params.addBodyParameter("file_id", mediaId);
			params.addBodyParameter("file_url", address);

			LogUtils.e("httpex", "uuid==" + uuid + "--id==" + mediaId
					+ "---file_url==" + address);

			HttpUtils http = new HttpUtils();
			http.send(
					com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST,
					url, params, new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException httpException, String message) {
							LogUtils.e("httpex", httpException.toString());
							context.sendBroadcast(new Intent("internet_failed"));
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String result = responseInfo.result;

						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Mirrors AddCollectList with the delete command. The response body is ignored, so
	 * BaseApplication.collectList is left unchanged unless the caller updates it.
	 */
	public static void DeleteCollectList(final String uuid, String mediaId,
			String address, final Context context) {
		String url = "http://app.vendor.example/WebService/RM_Interface.asmx/Collect_del";
		try {
			RequestParams params = new RequestParams();
			params.addBodyParameter("UUID", uuid);
			params.addBodyParameter("file_id", mediaId);
			params.addBodyParameter("file_url", address);
			HttpUtils http = new HttpUtils();
			http.send(
					com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST,
					url, params, new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException httpException, String message) {
							context.sendBroadcast(new Intent("internet_failed"));
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String result = responseInfo.result;

						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
