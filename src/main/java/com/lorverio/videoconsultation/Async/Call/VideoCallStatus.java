/*
 * Posts a JSON body to the account's video-call doctor availability endpoint on a background
 * thread, signing the request with OAuth using the caller's token and secret. onPreExecute shows
 * the caller's progress dialog. doInBackground stores the HTTP status in a field and returns the
 * raw body, and onPostExecute reads both to decide the outcome. Only the first non-null listener
 * is notified, in the fixed order video call, appointment emergency, emergency, so a caller
 * normally supplies just one. Every failure path, from a network error to an unexpected body, ends
 * in the same report: code 5 with an empty message.
 */
package com.lorverio.videoconsultation.Async.Call;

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

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class VideoCallStatus extends AsyncTask<String,String,String> {

    String TAG="Result";

    /**
     * Written by doInBackground and read by onPostExecute. It stays 0 when no response arrives,
     * and onPostExecute treats that as a failure because it is not 200.
     */
    int statusCode=0;
    String token=null,token_secret=null,json=null,account_id=null;

    Context context;
    ProgressDialog progressDialog;

    /**
     * Any of these may be null. When all three are null, both success and failure outcomes are
     * dropped without any callback.
     */
    VideoCallListener<String> onVideoCallListener;
    EmergencyListener<String> onEmergencyListener;
    AppointmentEmergencyListener<String> onAppointmentEmergencyListener;

    public VideoCallStatus(Context context,
                           ProgressDialog progressDialog,
                           String token,
                           String token_secret,
                           String account_id,
                           String json,
                           VideoCallListener videoCallListener,
                           EmergencyListener emergencyListener,
                           AppointmentEmergencyListener appointmentEmergencyListener){

        this.context=context;
        this.progressDialog=progressDialog;

        this.token=token;
        this.token_secret=token_secret;

        this.json=json;
        this.account_id=account_id;

        this.onVideoCallListener=videoCallListener;
        this.onEmergencyListener=emergencyListener;
        this.onAppointmentEmergencyListener=appointmentEmergencyListener;
    }

    @Override
    protected void onPreExecute() {

        // Shows the dialog only if it is not already up, so a dialog the caller opened earlier is
        // reused rather than shown twice.
        if(!progressDialog.isShowing()){
            progressDialog.show();
        }
    }

    @Override
    protected String doInBackground(String... strings) {

        String result = null;

        try{

            OAuthConsumer consumer = new CommonsHttpOAuthConsumer("chrome","chrome");

            consumer.setTokenWithSecret(token,token_secret);

            // Built by plain concatenation, so account_id goes into the path unescaped, and a null
            // account_id becomes the literal text null in the URL.
            String url= Constant.digitalAddress+"accounts/"+account_id+"/voicecall/video/doctor/available/";

            Log.i(TAG,"Video Call Input = "+json);

            HttpPost post=new HttpPost(url);

            Log.i(TAG,"Video Call API = "+url);

            consumer.sign(post);

            StringEntity stringEntity=new StringEntity(json);

            Header header=new BasicHeader("Content-Type","application/json");

            stringEntity.setContentType(header);

            post.setEntity(stringEntity);

            DefaultHttpClient client=new DefaultHttpClient();

            try{

                HttpResponse response = client.execute(post);

                // The body is read before the status. If reading the body throws an IOException,
                // result stays null and statusCode stays 0, and both lead to the failure report.
                result= EntityUtils.toString(response.getEntity());

                statusCode=response.getStatusLine().getStatusCode();

            }finally{
                // The finally block releases the client's connections whether execute succeeds or
                // throws. The exception then still reaches the outer catch blocks.
                client.getConnectionManager().shutdown();
            }

            Log.i(TAG,"Video Call StatusCode = "+statusCode);

        }catch(IOException e){
            // Each catch logs the error and closes the dialog. result stays null, so onPostExecute
            // takes its null branch and calls Exception().
            Log.e(TAG,e.getMessage()+"");
            Constant.progressDialogDismiss(progressDialog,context);
        }catch(OAuthMessageSignerException e){
            Log.e(TAG,e.getMessage()+"");
            Constant.progressDialogDismiss(progressDialog,context);
        }catch(OAuthExpectationFailedException e){
            Log.e(TAG,e.getMessage()+"");
            Constant.progressDialogDismiss(progressDialog,context);
        }catch(OAuthCommunicationException e){
            Log.e(TAG,e.getMessage()+"");
            Constant.progressDialogDismiss(progressDialog,context);
        }
        return result;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);

        if(s!=null){

            Log.i(TAG,"Video Call Output = "+s);

            // Any status other than 200 is reported as a failure, even when the body holds the
            // expected JSON.
            if(statusCode==200){

                try{

                    // The expected shape is {"mh":{"success":"1","message":"ok"}}, which reaches
                    // the listener as code 1 with message ok.
                    JSONObject jsonObject=new JSONObject(s);

                    if(jsonObject.has("mh")){

                        JSONObject object=jsonObject.getJSONObject("mh");

                        if(object.has("success")){

                            if(onVideoCallListener!=null){

                                // success arrives as a string and is parsed here. A non-numeric
                                // value throws NumberFormatException, and a missing message makes
                                // getString throw. Both are caught below and turned into the
                                // failure report.
                                onVideoCallListener.onVideoCallListener(Integer.parseInt(object.getString("success")),object.getString("message"),progressDialog);

                            }else if(onAppointmentEmergencyListener!=null){

                                onAppointmentEmergencyListener.onAppointmentEmergencyListener(Integer.parseInt(object.getString("success")),object.getString("message"),progressDialog);

                            }else if(onEmergencyListener!=null){

                                onEmergencyListener.onEmergencyListener(Integer.parseInt(object.getString("success")),object.getString("message"),progressDialog);

                            }

                        }else{
                            Exception();

                        }
                    }else{
                        Exception();

                    }

                }catch(Exception e){
                    Log.e(TAG,e.getMessage()+"");
                    Exception();

                }
            }else{
                Exception();

            }
        }else{
            Exception();

        }
    }

    /**
     * This is the shared failure report: it sends 5, an empty message and the dialog to the first
     * non-null listener. It does not dismiss the dialog itself; the listener receives it.
     */
    private void Exception(){

        if(onVideoCallListener!=null){

            onVideoCallListener.onVideoCallListener(5,"",progressDialog);

        }else if(onAppointmentEmergencyListener!=null){

            onAppointmentEmergencyListener.onAppointmentEmergencyListener(5,"",progressDialog);

        }else if(onEmergencyListener!=null){

            onEmergencyListener.onEmergencyListener(5,"",progressDialog);

        }

    }

    /**
     * The type parameter of each callback interface is named String, so inside the interface the
     * message type is that parameter rather than java.lang.String. The fields above bind it to
     * java.lang.String.
     */
    public interface AppointmentEmergencyListener<String> {

        void onAppointmentEmergencyListener(int success, String message, ProgressDialog progressDialog);

    }

    public interface EmergencyListener<String> {

        void onEmergencyListener(int success, String message, ProgressDialog progressDialog);

    }

    public interface VideoCallListener<String> {

        void onVideoCallListener(int success, String message, ProgressDialog progressDialog);

    }

}
