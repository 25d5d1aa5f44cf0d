/*
 * Fetches a patient's surveys between two dates with an OAuth-signed GET and delivers the raw body
 * and HTTP status on the UI thread to either or both of two listeners. SetGetPatientSurvey
 * receives the result and status. SetGetGraphPatientSurvey also receives back the startDate string
 * passed to the constructor. The progress dialog is shown before the request. On any caught
 * signing or I/O failure the dialog goes to Constant.progressDialogDismiss and a null result
 * follows.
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

public class GetPatientSurvey extends AsyncTask<String, String, String> {
	ProgressDialog progressDialog;
	int statusCode = 0;
	String TAG ="Result";
	/**
	 * startDate is never sent to the server; it is only carried through to the graph listener.
	 */
	String token_key = null, token_secret = null, account_id = null, patient_email = null, fromDate = null, toDate = null, startDate = null;
	JSONArray array = null;
	Context context;

	public GetPatientSurvey(Context context,
			String token_key,String token_secrets,String account_id,String fromDate,String toDate, String startDate, ProgressDialog progressDialog, SetGetPatientSurvey<String> setGetPatientSurveyStatusListener, SetGetGraphPatientSurvey<String> setGetGraphPatientSurveyStatusListener) {
		this.context = context;
		this.token_key = token_key;
		this.token_secret = token_secrets;
		this.account_id = account_id;
		this.fromDate = fromDate;
		this.toDate = toDate;
		this.startDate = startDate;
		this.progressDialog = progressDialog;
		this.setGetPatientSurveyStatusListener = setGetPatientSurveyStatusListener;
		this.setGetGraphPatientSurveyStatusListener = setGetGraphPatientSurveyStatusListener;
	}

	SetGetPatientSurvey<String> setGetPatientSurveyStatusListener;
	SetGetGraphPatientSurvey<String> setGetGraphPatientSurveyStatusListener;

	public interface SetGetPatientSurvey<T> {
		public void onSetGetPatientSurveyStatusListener(T result, int statusCode);
	}
	public interface SetGetGraphPatientSurvey<T> {
		public void onSetGetGraphPatientSurveyStatusListener(T result, int statusCode, T startDate);
	}
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Requires an Activity context and a non-null dialog. The dialog is shown only when not
		// already visible and the activity is not finishing.
		if (!progressDialog.isShowing() && !((Activity) context).isFinishing())
			progressDialog.show();
	}

	@Override
	protected String doInBackground(String... arg0) {
		String output = null;
		// Created before the try, so the finally block can shut it down unconditionally, even when
		// signing throws.
		HttpClient httpClient = new DefaultHttpClient();
		try {
			OAuthConsumer consumer = new CommonsHttpOAuthConsumer("CONSUMER_KEY","CONSUMER_SECRET");
			consumer.setTokenWithSecret(token_key, token_secret);
			// account_id fills both the path and patient_email; the query values are URL-encoded.
			String url = com.lorverio.videoconsultation.Utilities.Constant.digitalAddress+"accounts/"+account_id+"/survey/get/patientsurvey/bydate/?patient_email="+Uri.encode(account_id)+"&from_date="+Uri.encode(fromDate)+"&to_date="+Uri.encode(toDate);
			// The query carries patient_email, from_date and to_date in that order, each escaped
			// by Uri.encode, so a space becomes %20.
			HttpGet httpget = new HttpGet(url);
			Log.d(TAG, "GetPatientSurvey API = "+url);
			httpget.setHeader("response_format", "application/json");
			consumer.sign(httpget);
			HttpResponse response = httpClient.execute(httpget);
			// The status is read before the body, so a failure during the body read reports the
			// real code alongside a null result.
			statusCode = response.getStatusLine().getStatusCode();
			output = EntityUtils.toString(response.getEntity());
			Log.d(TAG, "GetPatientSurvey StatusCode = "+statusCode);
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
			httpClient.getConnectionManager().shutdown();
		}

		return output;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// Each non-null listener is called, the plain one first and then the graph one. Both
		// receive the same result, which is null after a failure.
		if (setGetPatientSurveyStatusListener != null) {
			setGetPatientSurveyStatusListener.onSetGetPatientSurveyStatusListener(result, statusCode);
		}
		if (setGetGraphPatientSurveyStatusListener != null) {
			setGetGraphPatientSurveyStatusListener.onSetGetGraphPatientSurveyStatusListener(result, statusCode, startDate);
		}
	}

}
