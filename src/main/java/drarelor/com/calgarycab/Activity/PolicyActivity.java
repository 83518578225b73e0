/*
 * Loads the user's unaccepted policy notices from the notification service and lists them.
 * Agreeing to one posts the reply through NotificationsFragment.callApiReply and then reloads the
 * list. This load, reply and reload loop ends when the server returns no notice or a status other
 * than 1, and the activity then finishes itself. The user id and key are read from the "mylogin"
 * preferences once in onCreate and sent with each load.
 */
package drarelor.com.calgarycab.Activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import drarelor.com.calgarycab.Adapter.NotificationAdapter;
import drarelor.com.calgarycab.Fragements.NotificationsFragment;
import drarelor.com.calgarycab.R;
import drarelor.com.calgarycab.Util.Utility;
import drarelor.com.calgarycab.Util.VolleyErrorHelper;
import drarelor.com.calgarycab.entity.NotificationEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The policy notices the user has not accepted yet; each Agree is recorded and the screen closes
 * when none is left.
 */
public class PolicyActivity extends AppCompatActivity {
    RecyclerView mRecyclerView;
    /**
     * Read once in onCreate and sent by getParams with every load; absent preferences leave them
     * null.
     */
    String uid, resp_key;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.re_cycler_view);
        SharedPreferences sharedPreferences = getSharedPreferences("mylogin", Context.MODE_PRIVATE);
        uid = sharedPreferences.getString("uid", null);
        resp_key = sharedPreferences.getString("key", null);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_View);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The shared layout wraps the list in a pull-to-refresh view. It is switched off here
        // because reloading happens only after a reply.
        findViewById(R.id.swiperefreshrecycler).setEnabled(false);
        callApiGetPolicy();
    }

    private void callApiGetPolicy() {
        StringRequest request = new StringRequest(Request.Method.POST, "https://rides.example/service/notification/",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Hidden on any successful HTTP response before parsing, so it also goes
                        // away when the body is not valid JSON.
                        findViewById(R.id.ProgressBar01).setVisibility(View.GONE);
                        try {
                            JSONObject object = new JSONObject(response);
                            // optJSONArray yields null instead of throwing when "result" is
                            // missing, and the null check below handles that. getInt on "status"
                            // does throw, and that lands in the catch.
                            JSONArray jsonArray = object.optJSONArray("result");
                            // Status 0 means no unaccepted policy is left.
                            if (object.getInt("status") == 1 && jsonArray != null && jsonArray.length() > 0) {
                                ArrayList<NotificationEntity> list = new ArrayList<>();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    list.add(new NotificationEntity(jsonArray.optJSONObject(i)));
                                }
                                final NotificationAdapter adapter = new NotificationAdapter(list, PolicyActivity.this);
                                adapter.setOnItemClickListener(new NotificationAdapter.MyClickListener() {
                                    @Override
                                    public void onItemClick(int position, View v) {
                                        // Passing null for isagree marks this as a policy
                                        // agreement. The Runnable runs only once the server
                                        // answers with status 1.
                                        NotificationsFragment.callApiReply(PolicyActivity.this, adapter.getItem(position).getId(), null, new Runnable() {
                                            @Override
                                            public void run() {
                                                // Reloading after each agreement means that once the
                                                // last policy is accepted, the next load comes back
                                                // empty and the else branch closes the screen.
                                                callApiGetPolicy();
                                            }
                                        });
                                    }
                                });
                                mRecyclerView.setAdapter(adapter);
                            } else {
                                // Any other status, a missing result or an empty array all close
                                // the screen, and no server message is shown.
                                finish();
                            }
                        } catch (JSONException e) {
                            // A malformed body only logs the trace; the screen stays open with
                            // whatever list it last showed.
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        String msg = VolleyErrorHelper.getMessage(error, PolicyActivity.this);
                        if (msg != null)
                            Utility.initErrorMessagePopupWindow(PolicyActivity.this, msg);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("key", resp_key);
                params.put("uid", uid);
                params.put("action", "notificationlist");
                // Restricts the list to policy notices ("P") that are not yet accepted ("0").
                params.put("ntype", "P");
                params.put("accepted", "0");
                return params;
            }
        };
        // Allows 120 s for the first attempt and up to two retries. With Volley's default
        // multiplier of 1, each retry doubles the timeout, to 240 s and then 480 s.
        request.setRetryPolicy(new DefaultRetryPolicy(120000, 2, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        Volley.newRequestQueue(this).add(request);
    }
}
