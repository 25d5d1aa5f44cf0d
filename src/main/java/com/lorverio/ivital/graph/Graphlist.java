/*
 * Lists the dates in Constant.graphlistdate for the reading type given in the "type" extra.
 * Tapping a date builds a request URL from Constant.cloudBaseUrl, Constant.patientid, the type and
 * that date, then runs Graphplot. Graphplot clears and refills Constant.graphlist in the
 * background. When it finishes it starts Graphdatalist through the static activity reference and
 * forwards the type, whatever the outcome of the request. The static activity and type fields are
 * what let the static adapter and the static task reach this screen.
 */
package com.lorverio.ivital.graph;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorverio.ivital.Constant;
import com.lorverio.ivital.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class Graphlist extends Activity {

    private static RecyclerView.Adapter mAdapter;
    private static RecyclerView.LayoutManager linearLayoutManager;
    private RecyclerView graphdatelist;
    /**
     * Set in onCreate and read by Graphplot.onPostExecute to launch the next screen.
     */
    private static Activity activity;
    /**
     * Set from the "type" extra. It is used as the dtype query value and forwarded to
     * Graphdatalist.
     */
    private static String type = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.graphlist);
        findViewByid();
        activity = this;
        Bundle extras = getIntent().getExtras();
        // The intent must carry extras, or getExtras() returns null and this call throws.
        type = extras.getString("type");
        linearLayoutManager = new GridLayoutManager(Graphlist.this, 1, GridLayoutManager.VERTICAL, false);
        graphdatelist.setLayoutManager(linearLayoutManager);
        mAdapter = new Dateadapter();
        graphdatelist.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        mAdapter.notifyItemChanged(0);
        graphdatelist.scrollTo(0, 0);
    }

    private void findViewByid() {
        graphdatelist = findViewById(R.id.graph_datelist);
    }

    private static class Dateadapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        ArrayList<HashMap<String, String>> list;

        public Dateadapter() {
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            public LinearLayout lin_graphlist;
            public TextView txt_date;

            public MyViewHolder(View view) {
                super(view);
                lin_graphlist = view.findViewById(R.id.lin_graphlist);
                txt_date = view.findViewById(R.id.txt_timestamp);
            }
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.graphlistitem, parent, false);
            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            switch (holder.getItemViewType()) {

                case 1:
                    final MyViewHolder holder1 = (MyViewHolder) holder;
                    // The "date" value serves both as the row label and, on tap, as the ddate
                    // request parameter.
                    String date = Constant.graphlistdate.get(position).get("date");
                    holder1.txt_date.setText(date);
                    holder1.lin_graphlist.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            String dtime = Constant.graphlistdate.get(holder1.getPosition()).get("date");
                            // With pid "42", type "bp" and date D, this gives cloudBaseUrl +
                            // "v1.1/service.php?pid=42&code=SAVE&dtype=bp&ddate=D". The values are
                            // concatenated as stored, with no encoding.
                            String url = Constant.cloudBaseUrl + "v1.1/service.php?pid=" + Constant.patientid + "&code=SAVE&dtype=" + type + "&ddate=" + dtime;
                            // Each tap starts its own task. Every task clears and refills the
                            // shared list and then opens Graphdatalist.
                            new Graphlist.Graphplot(url).execute();
                        }
                    });
                    break;

            }


        }

        @Override
        public int getItemCount() {
            return Constant.graphlistdate.size();
        }

        @Override
        public int getItemViewType(int position) {
            return 1;
        }


    }



    /**
     * Declared static, so it holds no implicit reference to the activity and reaches it only
     * through the static field. The URL comes from the constructor, and the execute() params are
     * not read.
     */
    public static class Graphplot extends AsyncTask<String, String, String> {

        String data_url = "";

        public Graphplot(String data_url) {
            this.data_url = data_url;
        }


        @Override
        protected String doInBackground(String... params) {
            // The previous samples are dropped first, so a failed fetch leaves the list empty.
            Constant.graphlist.clear();
            HttpClient client = new DefaultHttpClient();
            try {
                // 60,000 ms bounds only establishing the connection. No read timeout is set here.
                HttpConnectionParams.setConnectionTimeout(client.getParams(), 60000);
                HttpPost post = new HttpPost(data_url);
                // The POST has no body; all parameters travel in the URL query.
                HttpResponse r = client.execute(post);
                try {
                    String res = EntityUtils.toString(r.getEntity());
                    Log.d("resstr", res);
                    JSONObject json = new JSONObject(res);
                    // Expects {"ivital":[{...}]} with the status in the first array element. A
                    // missing key or a non-JSON body throws, and the inner catch only logs it.
                    JSONObject jsonObject = json.getJSONArray("ivital").getJSONObject(0);
                    // Only the string "1" under "success" counts as success.
                    if (jsonObject.has("success") && jsonObject.getString("success").equals("1")) {
                        // The list was already cleared before the request; on any other
                        // result or on an error, it stays empty.
                        Constant.graphlist.clear();
                        if (jsonObject.has("response")) {
                            JSONArray responsejson = jsonObject.getJSONArray("response");
                            int count = responsejson.length();
                            String xaxis = "", yaxis = "";
                            // xaxis and yaxis live outside the loop, so an entry missing "data" or
                            // "timestamp" repeats the previous entry's value, or "" for the first
                            // entry. For example, [{"data":"5","timestamp":"100"},{"data":"7"}]
                            // yields rows (100,5) and (100,7).
                            for (int index = 0; index < count; index++) {
                                HashMap<String, String> map = new HashMap<String, String>();
                                JSONObject one_order = responsejson.getJSONObject(index);

                                if (one_order.has("data")) {
                                    yaxis = one_order.getString("data");
                                }
                                if (one_order.has("timestamp")) {
                                    xaxis = one_order.getString("timestamp");
                                }

                                map.put("yaxis", yaxis);
                                map.put("xaxis", xaxis);
                                Constant.graphlist.add(map);
                            }

                        }
                    }
                } catch (Exception ex) {
                    // If parsing fails partway through the loop, the rows added before the failure
                    // stay in the list.
                    Log.d("ex", String.valueOf(ex));
                }

            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Runs on success and on failure alike, releasing the client's connections.
                client.getConnectionManager().shutdown();
            }
            // The result is always null, and onPostExecute does not use it.
            return null;

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Runs on the main thread after the fetch, successful or not, so Graphdatalist may
            // open on an empty list.
            Intent intent = new Intent(activity, Graphdatalist.class);
            intent.putExtra("type", type);
            activity.startActivity(intent);
        }
    }


}
