package com.lorverio.ivital;

import android.os.Looper;
import android.util.Log;

import com.google.gson.JsonObject;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * Network calls run on a background thread while the method returns right away, so the result is
 * whatever an earlier call left in json_string, and the first call always returns "".
 */
public class ApiParser {
	static String json_string = "";

	public static String ApiParser(final String url) {

		Log.i("request", url);
		new Thread() {
			public void run() {
				String json;
				try {
					// Looper.prepare lets code on this thread that needs a looper run.
					Looper.prepare();
					HttpClient httpClient = new DefaultHttpClient();
					HttpConnectionParams.setConnectionTimeout(
							httpClient.getParams(), 60000);
					HttpResponse response = null;

					HttpGet get = new HttpGet(url);

					response = httpClient.execute(get);

					if (response != null) {
						HttpEntity resEntityGet = response.getEntity();

						json = EntityUtils.toString(resEntityGet);

						json_string = json;

						Log.i("result", json_string);

					}
				} catch (Exception e) {
					try {
						Log.i("resultexeption", e.getMessage());
						json_string = "";
					} catch (Exception e1) {
					}
				}
			}
		}.start();
		return json_string;
		
	}
	/**
	 * The data argument is never sent; the request is a plain GET to url.
	 */
	public static String ApiParserWithObject(final String url,JsonObject data) {

		new Thread() {
			public void run() {
				String json;
				try {

					Looper.prepare();
					HttpClient httpClient = new DefaultHttpClient();
					HttpConnectionParams.setConnectionTimeout(
							httpClient.getParams(), 60000);
					HttpResponse response = null;

					HttpGet get = new HttpGet(url);

					response = httpClient.execute(get);

					if (response != null) {
						HttpEntity resEntityGet = response.getEntity();

						json = EntityUtils.toString(resEntityGet);

						json_string = json;

					}
				} catch (Exception e) {
					json_string = "";
				}
			}
		}.start();
		return json_string;

	}
};
