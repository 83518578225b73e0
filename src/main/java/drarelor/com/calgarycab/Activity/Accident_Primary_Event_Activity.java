/*
 * Shows a closable list of primary accident events fetched from the server. onCreate reads uid and
 * key from the "mylogin" preferences, sets up the RecyclerView and starts callApiGetEvent. That
 * method POSTs them with action "getevent" through a Volley queue kept in a field. A status-1
 * response is stored in jsonObject and passed to showJSON, which turns each "result" entry into an
 * Accident_Primary_Event and installs a new adapter; other outcomes show an error popup. Both
 * buttons only finish, and onDestroy stops the queue.
 */
package drarelor.com.calgarycab.Activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import drarelor.com.calgarycab.Adapter.Accident_Primary_Event_Adapter;
import drarelor.com.calgarycab.R;
import drarelor.com.calgarycab.Util.Utility;
import drarelor.com.calgarycab.Util.VolleyErrorHelper;
import drarelor.com.calgarycab.entity.Accident_Primary_Event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Accident_Primary_Event_Activity extends AppCompatActivity {

    Button btn_choose;

    ImageView iv_profile,iv_close;
    private RecyclerView mRecyclerView;
    private Accident_Primary_Event_Adapter mAdapter;
    ArrayList<Accident_Primary_Event> event_Img_ArrayList;
    String uid,resp_key;

    JSONObject jsonRow,jsonObject;
    JSONArray jsonArray;
    RequestQueue requestQueue;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recycle_view_primary_event);
        // When shown as a dialog-styled window, a touch outside its bounds finishes the screen.
        setFinishOnTouchOutside(true);

        iv_close = (ImageView) findViewById(R.id.iv_close);
        btn_choose = (Button) findViewById(R.id.btn_choose);
        mRecyclerView = (RecyclerView) findViewById(R.id.rv_primary_event);

        SharedPreferences sp = getSharedPreferences("mylogin", MODE_PRIVATE);
        sp.edit();
        // Both default to null when nothing is stored, and are sent as they are in the request
        // parameters.
        uid = sp.getString("uid", null);
        resp_key = sp.getString("key", null);

        // The list content is set only once the response arrives, through a fresh adapter.
        mRecyclerView.setHasFixedSize(false);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btn_choose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Like the close icon it only finishes; no selection is passed back from here.
                finish();
            }
        });

        callApiGetEvent();
    }

    public void callApiGetEvent() {

        try {
            StringRequest stringRequest = new StringRequest(Request.Method.POST,"https://taxi-service.example/service/accident/index.php", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.v("tag", "Primary Event Response: " + response);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int status = jsonObject.getInt("status");
                        String message = jsonObject.getString("message");
                        if (status == 1) {
                            // Stored in the field because showJSON reads jsonObject rather than
                            // parsing the string it receives, so this assignment must come first.
                            Accident_Primary_Event_Activity.this.jsonObject = new JSONObject(response);
                            showJSON(response);
                        } else {
                            // A non-1 status counts as failure and shows the server message. A
                            // missing status or message throws JSONException, which shows the
                            // parsing error.
                            Utility.initErrorMessagePopupWindow(Accident_Primary_Event_Activity.this, message);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Utility.initErrorMessagePopupWindow(Accident_Primary_Event_Activity.this, "Parsing error! Please try again after some time!!");
                    }
                }

            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A null message from the helper means no popup is shown.
                    String message = VolleyErrorHelper.getMessage(error, Accident_Primary_Event_Activity.this);
                    if (message != null)
                        Utility.initErrorMessagePopupWindow(Accident_Primary_Event_Activity.this, message);
                }
            }) {
                @Override
                protected Map<String,String> getParams() throws AuthFailureError {

                    // Volley calls this when it builds the form body, so uid and key are read from
                    // the fields at send time.
                    Map<String,String> params = new HashMap<>();
                    params.put("key", resp_key);
                    params.put("uid",uid);
                    params.put("action", "getevent");

                    // The session key is left out of the log
                    Map<String,String> loggedParams = new HashMap<>(params);
                    loggedParams.remove("key");
                    Log.v("tag", "Primary Event Params: " + loggedParams);
                    return params;
                }
            };
            stringRequest.setRetryPolicy(
                    new DefaultRetryPolicy(10000,
                            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Gives a 120-second initial timeout, up to 2 retries and the default backoff
            // multiplier.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000,
                    2,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // One queue serves this screen; it is stopped at destroy.
            if (requestQueue == null) requestQueue = Volley.newRequestQueue(this);
            // Volley delivers onResponse and onErrorResponse on the main thread, so those
            // callbacks can update views.
            requestQueue.add(stringRequest);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void showJSON(String response){
        try {

            // optJSONArray returns null instead of throwing when "result" is missing or not an
            // array.
            jsonArray = jsonObject.optJSONArray("result");
            event_Img_ArrayList = new ArrayList<>();

            // With no rows the adapter is never set, so the list stays as it was, which is empty
            // on first load.
            if (jsonArray != null && jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    jsonRow = jsonArray.getJSONObject(i);
                    event_Img_ArrayList.add(new Accident_Primary_Event(jsonRow));
                    Log.v("tag", "event_Img_ArrayList: " + event_Img_ArrayList.toString());
                }
                // A new adapter is built on each call. If any row throws, the catch below skips
                // this step, so none of the parsed rows are shown.
                mAdapter = new Accident_Primary_Event_Adapter(event_Img_ArrayList, Accident_Primary_Event_Activity.this);
                mRecyclerView.setAdapter(mAdapter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping halts the queue's dispatchers, so no further requests run for this finished
        // screen.
        if (requestQueue != null) requestQueue.stop();
    }
}
