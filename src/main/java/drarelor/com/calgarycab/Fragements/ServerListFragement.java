/*
 * Shows a pull-to-refresh list filled from one server POST; subclasses supply the title, the URL,
 * the action name and an adapter built from the rows. onViewCreated reads the uid and key from the
 * "mylogin" preferences and wires the views. It then calls callApiGetList once, and again on each
 * swipe. Each answer either replaces the adapter with one built from the "result" array, or hides
 * the list and shows the server's message in the nohistory text. The preference values and views
 * must be set before callApiGetList runs, because getParams and both listeners read them.
 */
package drarelor.com.calgarycab.Fragements;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import drarelor.com.calgarycab.R;
import drarelor.com.calgarycab.Util.VolleyErrorHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A pull-to-refresh list of the rows one server action returns ("result"), or the server's message.
 */
public abstract class ServerListFragement extends Fragment {
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Hidden on the first parsed answer and never shown again by this class, so later refreshes
     * show only the swipe spinner.
     */
    private ProgressBar ProgressBar01;
    TextView nohistory;
    /**
     * Null when the preferences hold no login; sent as the "key" and "uid" params.
     */
    String uid, resp_key;

    protected abstract String title();

    protected abstract String url();

    /**
     * Value of the "action" POST param, which picks the list the server returns.
     */
    protected abstract String action();

    /**
     * Called only with a non-empty "result" array; the adapter it returns replaces any earlier one
     * on each successful load.
     */
    protected abstract RecyclerView.Adapter buildAdapter(JSONArray jsonArray);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(title());
        return inflater.inflate(R.layout.re_cycler_view, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("mylogin", Context.MODE_PRIVATE);
        uid = sharedPreferences.getString("uid", null);
        resp_key = sharedPreferences.getString("key", null);
        nohistory = (TextView) view.findViewById(R.id.nohistory);
        ProgressBar01 = (ProgressBar) view.findViewById(R.id.ProgressBar01);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_View);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swiperefreshrecycler);
        mSwipeRefreshLayout.setColorSchemeColors(Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                callApiGetList();
            }
        });
        callApiGetList();
    }

    /**
     * Posts key, uid and action to url() and shows either the rows or the message; each call
     * builds a fresh request queue.
     */
    private void callApiGetList() {
        StringRequest request = new StringRequest(Request.Method.POST, url(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Stops the spinner before parsing, so a malformed answer still ends the
                        // refresh.
                        mSwipeRefreshLayout.setRefreshing(false);
                        ProgressBar01.setVisibility(View.GONE);
                        try {
                            JSONObject object = new JSONObject(response);
                            JSONArray jsonArray = object.optJSONArray("result");
                            // Status 0 (or no rows) shows the server's message instead of the list.
                            if (object.getInt("status") == 1 && jsonArray != null && jsonArray.length() > 0) {
                                // The adapter is rebuilt in full from the new rows: three rows
                                // give a three-item list that replaces whatever was shown before.
                                mRecyclerView.setAdapter(buildAdapter(jsonArray));
                                mRecyclerView.setVisibility(View.VISIBLE);
                                nohistory.setVisibility(View.GONE);
                            } else {
                                mRecyclerView.setVisibility(View.GONE);
                                nohistory.setVisibility(View.VISIBLE);
                                // getString throws when "message" is absent; the catch then leaves
                                // the list hidden and the text unchanged.
                                nohistory.setText(object.getString("message"));
                            }
                        } catch (JSONException e) {
                            // A non-JSON body or a missing "status" ends here, with the views as
                            // they were apart from the stopped spinner and the hidden progress
                            // bar.
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mSwipeRefreshLayout.setRefreshing(false);
                        // An error type the helper doesn't know gives null, and no toast is shown.
                        String msg = VolleyErrorHelper.getMessage(error, getContext());
                        if (msg != null)
                            Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("key", resp_key);
                params.put("uid", uid);
                params.put("action", action());
                return params;
            }
        };
        // 120 s first timeout and 2 retries; with the default backoff multiplier of 1, each retry
        // doubles the timeout: 120 s, 240 s, 480 s.
        request.setRetryPolicy(new DefaultRetryPolicy(120000, 2, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        Volley.newRequestQueue(getActivity()).add(request);
    }
}
