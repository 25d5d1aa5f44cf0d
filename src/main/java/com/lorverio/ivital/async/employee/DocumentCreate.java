/*
 * Posts a JSON document to a record's documents endpoint, OAuth-signed with the caller's token
 * pair, and reports the response body and HTTP status on the UI thread. The constructor that is
 * used decides the callback. The short one sets only SetDocumentCreate. The long one sets only
 * SetDocumentCreateGraph, and also carries dates, reading arrays and a counter. Those values go
 * back to that listener as the same references, with only the counter changed. onPreExecute shows
 * the supplied progress dialog. Any caught signing or I/O error hands the dialog to
 * Constant.progressDialogDismiss and leaves the result null.
 */
package com.lorverio.ivital.async.employee;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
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
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class DocumentCreate extends AsyncTask<String, String, String> {
	ProgressDialog progressDialog;
	/**
	 * statusCode stays 0 when no response arrives. x is the caller's counter, raised by one each
	 * time this task completes.
	 */
	int statusCode = 0, x =0;
	String TAG ="Result";
	String token_key = null, token_secret = null, recordId = null, firstDate = null, startDate = null;
	String[] tempArray = null, spo2pArray = null, ppmArray = null, rrArray = null, date = null;
	Context context;
	String data = null;

	public DocumentCreate(Context context,
			String token_key,String token_secrets,String recordId,String data, ProgressDialog progressDialog, SetDocumentCreate<String> setDocumentCreateStatusListener) {
		this.context = context;
		this.token_key = token_key;
		this.token_secret = token_secrets;
		this.data = data;
		this.recordId = recordId;
		this.progressDialog = progressDialog;
		this.setDocumentCreateStatusListener = setDocumentCreateStatusListener;
	}

	public DocumentCreate(Context context,
			String token_key,String token_secrets,String recordId,String data,String startDate,String firstDate, String[] tempArray,String[] spo2pArray,String[] ppmArray,String[] rrArray,String[] date, int x, ProgressDialog progressDialog, SetDocumentCreateGraph<String> setDocumentCreateGraphStatusListener) {
		this.context = context;
		this.token_key = token_key;
		this.token_secret = token_secrets;
		this.data = data;
		this.recordId = recordId;
		this.startDate = startDate;
		this.firstDate = firstDate;
		this.tempArray = tempArray;
		this.ppmArray = ppmArray;
		this.rrArray = rrArray;
		this.spo2pArray = spo2pArray;
		this.date = date;
		this.x = x;
		this.progressDialog = progressDialog;
		this.setDocumentCreateGraphStatusListener = setDocumentCreateGraphStatusListener;
	}

	SetDocumentCreate<String> setDocumentCreateStatusListener;
	SetDocumentCreateGraph<String> setDocumentCreateGraphStatusListener;

	public interface SetDocumentCreate<T> {
		public void onSetDocumentCreateStatusListener(T result, int statusCode);
	}
	public interface SetDocumentCreateGraph<T> {
		public void onSetDocumentCreateGraphStatusListener(T result, String startDate, String firstDate, String[] tempArray, String[] spo2pArray, String[] ppmArray, String[] rrArray, String[] date, int x, int statusCode);
	}
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// context must be an Activity or the cast throws, and progressDialog must be non-null. The
		// dialog is shown only when it is not already up and the activity is not finishing.
		if (!progressDialog.isShowing() && !((Activity) context).isFinishing())
			progressDialog.show();
	}

	@Override
	protected String doInBackground(String... arg0) {
		String output = null;
		try {
			OAuthConsumer consumer = new CommonsHttpOAuthConsumer("CONSUMER_KEY","CONSUMER_SECRET");
			consumer.setTokenWithSecret(token_key, token_secret);
			String url = com.lorverio.videoconsultation.Utilities.Constant.digitalAddress + "records/"+recordId+"/documents/new";
			HttpPost httppost = new HttpPost(url);
			Log.d(TAG, "SetDocumentCreate API = "+url);
			httppost.setHeader("response_format", "application/json");
			StringEntity se = null;
			se= new StringEntity(data,"UTF-8");
			se.setContentType("text/xml");
			Log.d(TAG, "SetDocumentCreate Input = "+data.toString());
			// This replaces the text/xml type set two lines above, so the body is sent labelled
			// application/json.
			se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE,"application/json"));
			httppost.setEntity(se);
			// Signing comes after setTokenWithSecret and setEntity, so it works on the finished
			// request.
			consumer.sign(httppost);
			HttpClient httpClient = new DefaultHttpClient();
			try {
				// The client is created only after signing succeeds, so a signing exception never
				// leaves a client to shut down.
				HttpResponse response = httpClient.execute(httppost);
				// The status is recorded before the body is read, so a failure while reading still
				// reports the real code, paired with a null body.
				statusCode = response.getStatusLine().getStatusCode();
				Log.d(TAG, "SetDocumentCreate Status Code = "+statusCode);
				output = EntityUtils.toString(response.getEntity());
			} finally {
				// Shuts the client down whether execute and the body read succeed or throw. Any
				// exception still reaches the outer catch blocks.
				httpClient.getConnectionManager().shutdown();
			}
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
		}

		return output;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// Only one listener is normally non-null, depending on the constructor used. A null result
		// from a failure is still delivered.
		if (setDocumentCreateStatusListener != null) {
			setDocumentCreateStatusListener.onSetDocumentCreateStatusListener(result, statusCode);
		}
		if (setDocumentCreateGraphStatusListener != null) {
			// Incremented before the callback. For example, a task built with x = 2 reports 3 to
			// the graph listener.
			x++;
			setDocumentCreateGraphStatusListener.onSetDocumentCreateGraphStatusListener(result, startDate, firstDate,tempArray,spo2pArray,ppmArray,rrArray,date,x,statusCode);
		}
	}

}
