/*
 * Wraps the async HTTP library for form POSTs to the backend and reports the outcome through small
 * callback interfaces. Every request URL goes through server, which can swap the host for the
 * guard.server setting. startHttp, startHttpObject and startHttpList send on the application's
 * shared client and unwrap the JSON reply at different depths: the whole object, the data field as
 * text, or data as an array. The code and item variants wrap these and narrow the result further.
 * On transport failure each of them shows the Server_busy toast.
 */
package com.bralevo.guard.android.teacher.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;

import com.bralevo.guard.android.teacher.MyApplication;
import com.bralevo.guard.android.teacher.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.cookie.Cookie;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtil {

	public static final String URL = "http://203.0.113.1:8080/weishi/action/";

	public static final String HeadUrl = "";

	public static final String ImageUrl = "http://203.0.113.1:8080/weishi/action/public/uploadPic/";

	public static final String get_access_token = "https://api.weixin.qq.com/sns/oauth2/access_token";
	//刷新或续期access_token使用
	public static final String refresh_token = "https://api.weixin.qq.com/sns/oauth2/refresh_token";
	//检查access_token是否有效
	public static final String check_access_token = "https://api.weixin.qq.com/sns/auth";
	//获取用户个人信息
	public static final String get_userInfo = "https://api.weixin.qq.com/sns/userinfo";

	/**
	 * Created lazily by getInstance; post relies on it, so getInstance must run first.
	 */
	private static AsyncHttpClient client;

	/**
	 * The setting that names the backend server (e.g. "http://127.0.0.1:8080"): every backend call
	 * goes there, so the session cookie reaches all of them. Unset, the URLs go out as written.
	 */
	public static final String SERVER_PROPERTY = "guard.server";

	public static String server(String url) {
		String server = System.getProperty(SERVER_PROPERTY);
		return server == null ? url : url.replaceFirst("^http://[^/]+", server);
	}

	private static List<Cookie> cookies;
	public static List<Cookie> getCookies() {
		// When unset, this returns a new empty list on each call rather than storing one, so
		// adding to it has no lasting effect.
		return cookies == null ? new ArrayList<Cookie>() : cookies;
	}

	public static void setCookies(List<Cookie> cookies) {
		HttpUtil.cookies = cookies;
	}

	public static AsyncHttpClient getInstance(Context c) {
		// Only the first call builds the client, so Context arguments on later calls are ignored.
		if (client == null) {
			client = new AsyncHttpClient();
			// 设置超时时间
			client.setTimeout(10 * 1000);
			PersistentCookieStore myCookieStore = new PersistentCookieStore(c);
			client.setCookieStore(myCookieStore);
		}
		return client;
	}

	public static void post(String urlString, RequestParams params, AsyncHttpResponseHandler res) {
		client.post(server(urlString), params, res);
	}

	public static boolean netState(Context c) {
		ConnectivityManager conn = (ConnectivityManager) c
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (conn != null) {
			NetworkInfo[] infos = conn.getAllNetworkInfo();
			if (infos != null) {
				for (NetworkInfo info : infos) {
					// Returns true as soon as any network reports CONNECTED; having no service or
					// no network info yields false.
					if (info.getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}

	public static void startHttp(final Context context, String url, RequestParams params,
								 final HttpCallBack httpCallBack) {
		MyApplication.getInstance().asyncHttpClient.post(server(url), params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				Log.d("defaultdata.service","------------onSuccess  :  ");
				try {
					// The body is decoded with the platform default charset. An empty body calls
					// neither onOk nor onFail, while invalid JSON calls onFail.
					String jsonStr = new String(responseBody);
					if (!TextUtils.isEmpty(jsonStr)){
						httpCallBack.onOk(new JSONObject(jsonStr));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					httpCallBack.onFail();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				Log.d("defaultdata.service","------------onFailure  :  ");
				httpCallBack.onFail();
				ToastUtil.MyToast(context, context.getResources().getString(R.string.Server_busy));
			}

		});
	}


	public static void startHttp(final Context context, String url, RequestParams params,
								 final HttpCallBackCode httpCallBackCode) {
		startHttp(context, url, params, new HttpCallBack() {
			@Override
			public void onOk(JSONObject obj) {
				// A missing or non-numeric code gives text that parseInt rejects, so it throws
				// NumberFormatException; the msg toast shows even when no callback is given.
				if (httpCallBackCode != null)
					httpCallBackCode.onOk(Integer.parseInt(obj.optString("code")));
				ToastUtil.MyToast(context, obj.optString("msg"));

			}

			@Override
			public void onFail() {
				// -1 stands for failure. The inner request has already shown the Server_busy toast
				// when the transport failed, but not when the JSON was invalid.
				if (httpCallBackCode != null)
					httpCallBackCode.onOk(-1);
			}
		});
	}


	public static void startHttpObject(final Context context, String url,
									   RequestParams params, final HttpMyCallBack httpMyCallBack) {
		MyApplication.getInstance().asyncHttpClient.post(server(url), params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String jsonStr = new String(responseBody);
				JSONObject obj;
				try {
					obj = new JSONObject(jsonStr);
				} catch (JSONException e) {
					httpMyCallBack.onFail();
					return;
				}
				// The code is compared as text, so both 0 and "0" in the JSON count as success;
				// data is passed on in its string form, or as "" if absent.
				if (TextUtils.equals(obj.optString("code"), "0")) {
					String data = obj.optString("data");
					httpMyCallBack.onOk(data);
				} else {
					String message = obj.optString("msg");
					ToastUtil.MyToast(context, message);
					httpMyCallBack.onFail();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
								  byte[] responseBody, Throwable error) {
				httpMyCallBack.onFail();
				ToastUtil.MyToast(context, context.getResources().getString(R.string.Server_busy));
			}

		});

	}

	public interface HttpCallBack {
		public void onOk(JSONObject obj);

		public void onFail();
	}


	public static void startHttpList(final Context context, String url,
									 RequestParams params, final HttpListCallBack httpListCallBack) {
		MyApplication.getInstance().asyncHttpClient.post(server(url), params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String jsonStr = new String(responseBody);
				JSONObject obj;
				try {
					obj = new JSONObject(jsonStr);
				} catch (JSONException e) {
					httpListCallBack.onFail();
					return;
				}
				if (TextUtils.equals(obj.optString("code"), "0")) {
					JSONArray arr;
					try {
						// data must parse as a JSON array, e.g. [{...},{...}]; an object or
						// missing data leads to onFail without a toast.
						arr = new JSONArray(obj.optString("data"));
						httpListCallBack.onOk(arr);
					} catch (JSONException e) {
						httpListCallBack.onFail();
					}
				} else {
					String message = obj.optString("msg");
					ToastUtil.MyToast(context, message);
					httpListCallBack.onFail();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
								  byte[] responseBody, Throwable error) {
				httpListCallBack.onFail();
				ToastUtil.MyToast(context, context.getResources().getString(R.string.Server_busy));
			}

		});
	}

	public interface HttpMyCallBack {
		public void onOk(String obj);

		public void onFail();
	}


	public interface HttpListCallBack {
		public void onOk(JSONArray arr);

		public void onFail();
	}

	public static void startHttpList(final Context context, String url,
									 RequestParams params, final HttpListCallBackItem httpListCallBackItem) {
		startHttpList(context, url, params, new HttpListCallBack() {
			@Override
			public void onOk(JSONArray arr) {
				if (httpListCallBackItem != null) {
					// Passes on only the first element; optJSONObject gives null when the array is
					// empty or that element is not an object.
					httpListCallBackItem.onOk(arr.optJSONObject(0));
				}
			}

			@Override
			public void onFail() {
				if (httpListCallBackItem != null) {
					httpListCallBackItem.onFail();
				}
			}
		});
	}

	public interface HttpListCallBackItem {
		public void onOk(JSONObject obj);

		public void onFail();
	}

	/**
	 * Has a single method: success and failure both arrive as onOk, with -1 meaning failure.
	 */
	public interface HttpCallBackCode {
		public void onOk(int code);
	}

}
