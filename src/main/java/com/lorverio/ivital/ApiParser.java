/*
 * Performs blocking HTTP GET requests. Each static method starts a new thread for the request,
 * joins it, and returns the response body from the shared static json_string. Both methods are
 * synchronized on the class, so only one call at a time writes and reads that field. The caller
 * blocks until the worker ends, which can take up to the 60-second connect limit or longer while
 * the body is read.
 */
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
 * Network calls run on a background thread and the method waits for it to finish, so the result is
 * the response to this call, or "" if the request failed.
 */
public class ApiParser {
	/**
	 * Shared by both methods and reset to "" at the start of each call, so a failed request
	 * returns "".
	 */
	static String json_string = "";

	public static synchronized String ApiParser(final String url) {

		Log.i("request", url);
		json_string = "";
		Thread thread = new Thread() {
			public void run() {
				String json;
				HttpClient httpClient = new DefaultHttpClient();
				try {
					Looper.prepare();
					// The 60000 ms limit covers opening the connection only.
					HttpConnectionParams.setConnectionTimeout(
							httpClient.getParams(), 60000);
					HttpResponse response = null;

					HttpGet get = new HttpGet(url);

					response = httpClient.execute(get);

					if (response != null) {
						HttpEntity resEntityGet = response.getEntity();

						// Reads the whole body into memory as one string.
						json = EntityUtils.toString(resEntityGet);

						json_string = json;

						Log.i("result", json_string);

					}
				} catch (Exception e) {
					// Any failure, including one outside the network call, leaves json_string
					// empty.
					try {
						json_string = "";
						Log.i("resultexeption", e.getMessage());
					} catch (Exception e1) {
					}
				} finally {
					// Runs whether or not the request succeeded and releases the client's
					// connections.
					httpClient.getConnectionManager().shutdown();
				}
			}
		};
		startAndWait(thread);
		return json_string;
		
	}
	/**
	 * Runs the request thread and waits for it, so json_string holds this call's response.
	 */
	private static void startAndWait(Thread thread) {
		thread.start();
		try {
			thread.join();
		} catch (InterruptedException e) {
			// If the waiting thread is interrupted, the method stops waiting, so it may return ""
			// even though the request later succeeds; the interrupt flag is restored for the
			// caller.
			Thread.currentThread().interrupt();
		}
	}

	public static synchronized String ApiParserWithObject(final String url,JsonObject data) {

		json_string = "";
		Thread thread = new Thread() {
			public void run() {
				String json;
				HttpClient httpClient = new DefaultHttpClient();
				try {

					Looper.prepare();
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
				} finally {
					httpClient.getConnectionManager().shutdown();
				}
			}
		};
		startAndWait(thread);
		return json_string;

	}
};
