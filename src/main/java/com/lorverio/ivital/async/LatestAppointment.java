/*
 * Fetches a patient's appointment calendar for one account, date range and appointment type, and
 * passes the raw response back through LatestAppointmentListener. The constructor captures every
 * request value. doInBackground builds the query, OAuth-signs a GET with the caller's token pair
 * and records the HTTP status in a field. onPostExecute then runs on the UI thread and hands over
 * the body, that status, and the caller's startDate and type unchanged, so one listener can tell
 * several of these requests apart.
 */
package com.lorverio.ivital.async;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.lorverio.ivital.Constant;
import com.lorverio.ivital.base.BaseActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;
import oauth.signpost.exception.OAuthCommunicationException;
import oauth.signpost.exception.OAuthExpectationFailedException;
import oauth.signpost.exception.OAuthMessageSignerException;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class LatestAppointment extends AsyncTask<String, String, String> {
	ProgressDialog progressDialog;
	/**
	 * Has no initializer, so it stays 0 unless a response arrives; a failed request reaches the
	 * listener as status 0 with a null body.
	 */
	int statusCode;
	String token_key = null, token_secret = null, account_id = null,
			fromDate = null, toDate = null,
			apptType = null, mrNumber = null;
	Context context;
	Date startDate;
	String TAG ="Result";
	/**
	 * Caller-chosen tag that is never used in the request, only echoed to the listener together
	 * with startDate.
	 */
	int type = -1;

	public LatestAppointment(Context context,
			String token_key,String token_secrets,String account_id,
			String fromDate,String toDate,String apptType, String mrNumber, Date startDate,LatestAppointmentListener<String> appointmentLatestListener,int type) {
		this.context = context;
		this.token_key = token_key;
		this.token_secret = token_secrets;
		this.account_id = account_id;
		this.fromDate = fromDate;
		this.toDate = toDate;
		this.apptType = apptType;
		this.mrNumber = mrNumber;
		this.startDate = startDate;
		this.appointmentLatestListener = appointmentLatestListener;
		this.type = type;
	}

	LatestAppointmentListener<String> appointmentLatestListener;

	public interface LatestAppointmentListener<T> {
		public void onLatestAppointmentListener(T appointment, int statusCode, Date startDate, int type);
	}
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(String... arg0) {
		String output = null;
		HttpClient httpClient = new DefaultHttpClient();
		try {
			OAuthConsumer consumer = new CommonsHttpOAuthConsumer("CONSUMER_KEY",
					"CONSUMER_SECRET");
			List<NameValuePair> params=new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("from_date",fromDate));
			params.add(new BasicNameValuePair("to_date",toDate));
			params.add(new BasicNameValuePair("appt_type",apptType));
			// The sent mr_number is the given number as it is.
			params.add(new BasicNameValuePair("mr_number",mrNumber));
			// format URL-encodes each value, mrNumber included, so a space in it is sent as + and
			// the pairs are joined with &.
			String param=URLEncodedUtils.format(params,"utf-8");
			
			String url = Constant.regbaseurl + "/accounts/"+account_id+"/appointment/getcalender/v2/patient/?"+param;
			
			// The token pair must be set before sign() below, which uses it to build the OAuth
			// signature for the finished request.
			consumer.setTokenWithSecret(token_key, token_secret);
			HttpGet httpget = new HttpGet(url);
			
			Log.d(TAG, "Appointment Latest API = "+url);
			httpget.setHeader("response_format", "application/json");
			consumer.sign(httpget);

			// The body is read before the status code, so an IOException while reading the body
			// leaves the status at 0 as well as the output null.
			HttpResponse response = httpClient.execute(httpget);
			output = EntityUtils.toString(response.getEntity());
			statusCode = response.getStatusLine().getStatusCode();
			Log.d(TAG, "Appointment Latest StatusCode = "+statusCode);
		}catch (IOException e) {
			Log.e(TAG, ""+e.getMessage());
			BaseActivity.hideProgressbar();
		} catch (OAuthMessageSignerException e) {
			Log.e(TAG, ""+e.getMessage());
			BaseActivity.hideProgressbar();
		} catch (OAuthExpectationFailedException e) {
			Log.e(TAG, ""+e.getMessage());
			BaseActivity.hideProgressbar();
		} catch (OAuthCommunicationException e) {
			Log.e(TAG, ""+e.getMessage());
			BaseActivity.hideProgressbar();
		} finally {
			// Runs on success and on every caught failure, after the body has already been read
			// fully into output.
			httpClient.getConnectionManager().shutdown();
		}

		return output;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		Log.d(TAG, "Appointment Latest Output = "+result);
		// Called even when the request failed, so the listener must cope with a null result and a
		// status code of 0.
		appointmentLatestListener.onLatestAppointmentListener(result, statusCode, startDate, type);
	}

}
