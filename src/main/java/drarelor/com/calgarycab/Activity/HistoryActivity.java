/*
 * Lists the reviews of one person and reloads them on a pull. onCreate reads the person's id and
 * title from the intent and the user's id and key from the "mylogin" preferences that login fills,
 * then posts a history request; each pull posts it again. A good response fills the list with
 * DriverBehaviour rows through a HistoryAdapter; otherwise the list is hidden and the server's
 * message shown in the empty-state text.
 */
package drarelor.com.calgarycab.Activity;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import drarelor.com.calgarycab.Adapter.HistoryAdapter;
import drarelor.com.calgarycab.R;
import drarelor.com.calgarycab.Util.VolleyErrorHelper;
import drarelor.com.calgarycab.entity.DriverBehaviour;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One person's reviews ("history" with the extra "pid"), titled with the extra "pname".
 */
public class HistoryActivity extends AppCompatActivity {
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ProgressBar ProgressBar01;
    TextView nohistory;
    /**
     * uid and resp_key are null when the preferences hold no login, and pid is null when the
     * intent lacks the extra.
     */
    String uid, resp_key, pid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(getIntent().getStringExtra("pname"));
        pid = getIntent().getStringExtra("pid");
        SharedPreferences sharedPreferences = getSharedPreferences("mylogin", MODE_PRIVATE);
        uid = sharedPreferences.getString("uid", null);
        resp_key = sharedPreferences.getString("key", null);
        nohistory = (TextView) findViewById(R.id.nohistory);
        ProgressBar01 = (ProgressBar) findViewById(R.id.ProgressBar01);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_View);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swiperefreshrecycler);
        mSwipeRefreshLayout.setColorSchemeColors(Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW);
        // A pull sends the same request again; both response listeners stop the refresh spinner.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                callApiGetHistory();
            }
        });
        // The first load runs at creation, so the list fills without a pull.
        callApiGetHistory();
    }

    private void callApiGetHistory() {
        StringRequest request = new StringRequest(Request.Method.POST, "https://taxi-dispatch.example/service/behaviour/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The spinner and progress bar are stopped before parsing, so they end
                        // even when the body is not valid JSON.
                        mSwipeRefreshLayout.setRefreshing(false);
                        ProgressBar01.setVisibility(View.GONE);
                        try {
                            JSONObject object = new JSONObject(response);
                            // optJSONArray gives null rather than throwing when "result" is
                            // missing or not an array, which the check below handles.
                            JSONArray jsonArray = object.optJSONArray("result");
                            // Status 0 (or no rows) shows the server's message instead of the list.
                            if (object.getInt("status") == 1 && jsonArray != null && jsonArray.length() > 0) {
                                ArrayList<DriverBehaviour> list = new ArrayList<>();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    // Each array element becomes one row, in the order the server
                                    // sent them.
                                    list.add(new DriverBehaviour(jsonArray.optJSONObject(i)));
                                }
                                // A new adapter replaces the old one on each good load, so a
                                // refresh shows only the latest rows.
                                mRecyclerView.setAdapter(new HistoryAdapter(list, HistoryActivity.this));
                                mRecyclerView.setVisibility(View.VISIBLE);
                                nohistory.setVisibility(View.GONE);
                            } else {
                                mRecyclerView.setVisibility(View.GONE);
                                nohistory.setVisibility(View.VISIBLE);
                                nohistory.setText(object.getString("message"));
                            }
                        } catch (JSONException e) {
                            // A missing "status" or "message" key throws JSONException, which is
                            // only logged, leaving the views as they were.
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mSwipeRefreshLayout.setRefreshing(false);
                        // The helper turns the error into text; when it gives null no toast is
                        // shown.
                        String msg = VolleyErrorHelper.getMessage(error, HistoryActivity.this);
                        if (msg != null)
                            Toast.makeText(HistoryActivity.this, msg, Toast.LENGTH_LONG).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // key and uid identify the logged-in user, personid picks whose history is
                // fetched, and action selects the operation.
                params.put("key", resp_key);
                params.put("uid", uid);
                params.put("action", "history");
                params.put("personid", pid);
                return params;
            }
        };
        // A 120000 ms timeout with 2 retries; with the default multiplier of 1 each retry doubles
        // the timeout, so tries wait up to 120, 240 and 480 seconds.
        request.setRetryPolicy(new DefaultRetryPolicy(120000, 2, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Volley.newRequestQueue builds and starts a queue for this call, which then sends the
        // request.
        Volley.newRequestQueue(this).add(request);
    }
}
