/*
 * Retrieves survey data for one patient account over a from/to range with an OAuth-signed GET. It
 * reports the raw body and HTTP status to SetGetDataRange on the UI thread. The progress dialog is
 * shown in onPreExecute. On any caught signing or I/O failure it is passed to
 * Constant.progressDialogDismiss, and a null result is then delivered. The listener is
 * null-checked, so the task also runs with no callback.
 */
package com.lorverio.ivital.async.employee;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.lorverio.videoconsultation.Utilities.Constant;

import java.io.IOException;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;
import oauth.signpost.exception.OAuthCommunicationException;
import oauth.signpost.exception.OAuthExpectationFailedException;
import oauth.signpost.exception.OAuthMessageSignerException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;

public class GetDataRange extends AsyncTask<String, String, String> {
	ProgressDialog progressDialog;
	/**
	 * Stays 0 if no response is received, which is how a failure shows up next to a null result.
	 */
	int statusCode = 0;
	String TAG ="Result";
	/**
	 * fromDate and toDate are URL-encoded when put into the URL.
	 */
	String token_key = null, token_secret = null, account_id = null, fromDate = null, toDate = null;
	JSONArray array = null;
	Context context;

	public GetDataRange(Context context,
			String token_key,String token_secrets,String account_id,String fromDate,String toDate, ProgressDialog progressDialog, SetGetDataRange<String> setSetGetDataRangeStatusListener) {
		this.context = context;
		this.token_key = token_key;
		this.token_secret = token_secrets;
		this.account_id = account_id;
		this.fromDate = fromDate;
		this.toDate = toDate;
		this.progressDialog = progressDialog;
		this.setSetGetDataRangeStatusListener = setSetGetDataRangeStatusListener;
	}

	SetGetDataRange<String> setSetGetDataRangeStatusListener;

	public interface SetGetDataRange<T> {
		public void onSetGetDataRangeStatusListener(T result, int statusCode);
	}
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// context must be an Activity for this cast, and progressDialog must be non-null. The
		// dialog is shown only if not already showing and the activity is not finishing.
		if (!progressDialog.isShowing() && !((Activity) context).isFinishing())
			progressDialog.show();
	}

	@Override
	protected String doInBackground(String... arg0) {
		String output = null;
		HttpClient httpClient = null;
		try {
			OAuthConsumer consumer = new CommonsHttpOAuthConsumer("CONSUMER_KEY","CONSUMER_SECRET");
			consumer.setTokenWithSecret(token_key, token_secret);
			// account_id is used both as the path segment and as the URL-encoded patient_email.
			String url = com.lorverio.videoconsultation.Utilities.Constant.digitalAddress+"accounts/"+account_id+"/doctor/get/helvital/survey/?from_date="+Uri.encode(fromDate)+"&to_date="+Uri.encode(toDate)+"&patient_email="+Uri.encode(account_id);
			// Uri.encode escapes reserved characters in the query values, so an account of x+y is
			// sent as patient_email=x%2By, while the path segment keeps the raw account_id.
			HttpGet httpget = new HttpGet(url);
			Log.d(TAG, "GetDataRange API = "+url);
			httpget.setHeader("response_format", "application/json");
			consumer.sign(httpget);
			// Created only after signing succeeds, which is why the finally block must null-check
			// it.
			httpClient = new DefaultHttpClient();
			HttpResponse response = httpClient.execute(httpget);
			// The status is stored before the body is read, so if reading fails the real code is
			// still reported with a null output.
			statusCode = response.getStatusLine().getStatusCode();
			output = EntityUtils.toString(response.getEntity());
			Log.d(TAG, "GetDataRange StatusCode = "+statusCode);
		}catch (IOException e) {
			Log.e(TAG, ""+e.getMessage());
			Constant.progressDialogDismiss(progressDialog, context);
		} catch (OAuthMessageSignerException e) {
			Log.e(TAG, ""+e.getMessage());
			Constant.progressDialogDismiss(progressDialog, context);
		} catch (OAuthExpectationFailedException e) {
			Log.e(TAG, ""+e.getMessage());
			Constant.progressDialogDismiss(progressDialog, context);
		} catch (OAuthCommunicationException e) {
			Log.e(TAG, ""+e.getMessage());
			Constant.progressDialogDismiss(progressDialog, context);
		} finally {
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
			}
		}

		return output;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// Runs with a null result after any caught failure, so the listener must handle null.
		if (setSetGetDataRangeStatusListener != null) {
			setSetGetDataRangeStatusListener.onSetGetDataRangeStatusListener(result, statusCode);
		}
	}

}
