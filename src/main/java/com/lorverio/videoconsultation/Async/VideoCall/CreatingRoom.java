/*
 * Requests a video-call token from the account's mobile video endpoint by POSTing an OAuth-signed
 * JSON body that names the doctor and the appointment. The constructor captures all inputs.
 * doInBackground builds and sends the request and records the HTTP status in a field.
 * onPostExecute then hands the raw body, the untouched emergencyPay value and that status to the
 * listener. The listener is called on every path, receiving a null body and status 0 when no
 * response was received.
 */
package com.lorverio.videoconsultation.Async.VideoCall;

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

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class CreatingRoom extends AsyncTask<String,String,String> {

    /**
     * Set only after a response arrives, so 0 tells the listener that no response came back.
     */
    int statusCode=0;

    /**
     * Not used in the request; it is carried unchanged to the listener as its second argument.
     */
    String emergencyPay=null;
    String TAG="Result";

    String token_key=null,token_secret=null,account_id=null,
            doctorEmail=null,doctor_id=null,a_id=null,a_type=null;

    Context context;

    CreatingAsyncTaskListener<String> videoListener;

    public CreatingRoom(Context context,
                 String token_key,
                 String token_secret,
                 String account_id,
                 String doctor_id,
                 String doctorEmail,
                 String id,
                 String appointmenttype,
                 String emergencyPay,
                 CreatingAsyncTaskListener<String> videoListener){

        this.context=context;
        this.token_key=token_key;
        this.token_secret=token_secret;
        this.account_id=account_id;
        this.doctor_id=doctor_id;
        this.doctorEmail=doctorEmail;
        this.a_id=id;
        this.a_type=appointmenttype;
        this.emergencyPay=emergencyPay;
        this.videoListener=videoListener;

    }

    @Override
    protected String doInBackground(String... strings) {

        String result =  null;

        // Created outside the try so the finally block can shut it down on every path, including
        // JSON and signing failures.
        HttpClient httpClient = new DefaultHttpClient();
        try{

            OAuthConsumer consumer = new CommonsHttpOAuthConsumer("chrome","chrome");

            consumer.setTokenWithSecret(token_key,token_secret);

            String url= Constant.digitalAddress+"accounts/"+account_id+"/voicecall/mobile/video/token/";

            HttpPost post = new HttpPost(url);

            Log.i(TAG,"Creating Room API ="+url);

            post.setHeader("response_format","application/json");

            JSONObject jsonObject = new JSONObject();

            // org.json's put removes the key when the value is null, so any null field here is
            // left out of the body rather than sent as null.
            jsonObject.put("doctor_email",doctorEmail);

            jsonObject.put("doctor_id",doctor_id);

            jsonObject.put("a_id",a_id);

            jsonObject.put("a_type",a_type);

            StringEntity stringEntity = new StringEntity(jsonObject.toString());

            Log.i(TAG,"Creating Room Input ="+jsonObject.toString());

            Header header = new BasicHeader("Content-Type","application/json");

            stringEntity.setContentType(header);

            post.setEntity(stringEntity);

            consumer.sign(post);


            HttpResponse response = httpClient.execute(post);

            // If reading the body fails, statusCode stays 0 even though a response came back,
            // because the status is read only after the body.
            result= EntityUtils.toString(response.getEntity());

            statusCode = response.getStatusLine().getStatusCode();

            Log.i(TAG,"Creating Room StatusCode = "+statusCode);

        }catch(IOException e){
            Log.e(TAG,e.getMessage()+"");
        }catch(OAuthMessageSignerException e){
            Log.e(TAG,e.getMessage()+"");
        }catch(OAuthExpectationFailedException e){
            Log.e(TAG,e.getMessage()+"");
        }catch(OAuthCommunicationException e){
            Log.e(TAG,e.getMessage()+"");
        }catch(JSONException e){
            Log.e(TAG,e.getMessage()+"");
        } finally {
            httpClient.getConnectionManager().shutdown();
        }

        return result;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        // Runs on the UI thread for success and failure alike, so the listener must check
        // statusCode and whether s is null before parsing.
        videoListener.onCreatingRoomCompleteListener(s,emergencyPay,statusCode);
    }
}
