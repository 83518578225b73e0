/*
 * Lists the accident records for the signed-in user. Every load sends a Volley POST with the
 * stored key and uid plus a fixed action, shows a progress dialog while it runs, and on status 1
 * turns the "result" array into AccidentDetails rows behind a fresh adapter. Status 0 hides the
 * list and shows the server's message in place of it. Loading starts once in onViewCreated and
 * again on each swipe-to-refresh, after a 200 ms delay. One request queue is created lazily,
 * reused by every load and stopped in onDestroy.
 */
package drarelor.com.calgarycab.Fragements;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import drarelor.com.calgarycab.Adapter.AccidentDetailsAdapter;
import drarelor.com.calgarycab.R;
import drarelor.com.calgarycab.entity.AccidentDetails;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 */
public class AccidentDetailFragement extends Fragment {
    private RecyclerView mRecyclerView;
    private AccidentDetailsAdapter mAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    String uid;
    ProgressDialog progressDialog;
    private ProgressBar ProgressBar01;
    TextView nohistory;
    /**
     * Rebuilt by each successful load in showJSON and handed to a new adapter.
     */
    ArrayList<AccidentDetails> accidentDetails_ArrayList;
    JSONObject jsonObject,jsonRow;
    JSONArray jsonArray;
    /**
     * A field rather than a local, so the same map is filled on every request; put overwrites the
     * three keys each time.
     */
    Map<String, String> params = new HashMap<String, String>();
    String resp_key;
    /**
     * Sent as the "action" POST parameter with each request.
     */
    String action="viewaccident";
    RequestQueue requestQueue;

    public AccidentDetailFragement() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Accident Detail");
        // The action bar title is set before inflation; this assumes the host activity is an
        // AppCompatActivity with a support action bar.
        return inflater.inflate(R.layout.re_cycler_view, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        nohistory= (TextView)view.findViewById(R.id.nohistory);
        // Reads the values saved at login; either may be null if it was never stored, and it is
        // then put into the POST parameters as null.
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("mylogin", Context.MODE_PRIVATE);
        uid=sharedPreferences.getString("uid",null);
        resp_key=sharedPreferences.getString("key",null);
        ProgressBar01 = (ProgressBar) view.findViewById(R.id.ProgressBar01);

        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swiperefreshrecycler);
        mSwipeRefreshLayout.setColorSchemeColors(Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The 200 ms delay runs on the main thread; the refresh spinner is turned off as
                // soon as the request is queued, not when the response arrives.
                new Handler().postDelayed(new Runnable() {
                    @Override public void run() {
                        callApiGetAccidents();
                        mSwipeRefreshLayout.setRefreshing(false);
                        mSwipeRefreshLayout.destroyDrawingCache();
                        mSwipeRefreshLayout.clearAnimation();
                    }
                }, 200);
            }
        });

        // Looked up through the activity's view hierarchy rather than the fragment's own view, so
        // the id must be present in what the activity shows.
        mRecyclerView = (RecyclerView) getActivity().findViewById(R.id.recycler_View);
        mRecyclerView.setHasFixedSize(false);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // First load; later loads come only from swipe-to-refresh.
        callApiGetAccidents();
    }

    private void callApiGetAccidents() {
        try {
            // A new dialog is created on each call, so the dismiss calls in the callbacks act on
            // the dialog of the most recent load.
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Please Wait..");
            progressDialog.show();
            StringRequest stringRequest = new StringRequest(Request.Method.POST,
                    "https://taxi-portal.example/service/accident/index.php",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // The screen may have been left while the request ran.
                            if (getContext() == null) return;
                            try {
                                Log.v("tag", "Accident Detail Response: " + response);

                                JSONObject object = new JSONObject(response);
                                // A missing or non-numeric "status" or "message" throws
                                // JSONException, which lands in the catch below and shows the
                                // parsing toast.
                                int status = object.getInt("status");
                                String message = object.getString("message");

                                // Only status 1 and 0 dismiss the dialog here; any other status
                                // leaves it showing.
                                if (status == 1) {
                                    progressDialog.dismiss();
                                    ProgressBar01.setVisibility(View.GONE);
                                    mRecyclerView.setVisibility(View.VISIBLE);
                                    nohistory.setVisibility(View.GONE);
                                    // Parsed a second time into the field because showJSON reads
                                    // jsonObject rather than its response argument; it must be set
                                    // before that call.
                                    jsonObject = new JSONObject(response);
                                    showJSON(response);

                                }
                                if (status == 0) {
                                    progressDialog.dismiss();
                                    ProgressBar01.setVisibility(View.GONE);
                                    mRecyclerView.setVisibility(View.GONE);
                                    nohistory.setVisibility(View.VISIBLE);
                                    nohistory.setText(message);

                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                progressDialog.dismiss();
                                ProgressBar01.setVisibility(View.GONE);
                                Toast.makeText(getContext(), "Parsing error! Please try again after some time!!", Toast.LENGTH_LONG).show();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // The screen may have been left while the request ran.
                            if (getContext() == null) return;
                            progressDialog.dismiss();
                            ProgressBar01.setVisibility(View.GONE);
                            // Checked in this order, so the first matching error class picks the
                            // toast; an error of none of these classes only dismisses the dialog
                            // and progress bar.
                            if (error instanceof NetworkError) {
                                Toast.makeText(getContext(), "Cannot connect to Internet...Please check your connection!", Toast.LENGTH_LONG).show();
                            } else if (error instanceof ServerError) {
                                Toast.makeText(getContext(), "The server could not be found. Please try again after some time!!", Toast.LENGTH_LONG).show();
                            } else if (error instanceof AuthFailureError) {
                                Toast.makeText(getContext(), "Cannot connect to Internet...Please check your connection!", Toast.LENGTH_LONG).show();
                            } else if (error instanceof ParseError) {
                                Toast.makeText(getContext(), "Parsing error! Please try again after some time!!", Toast.LENGTH_LONG).show();
                            } else if (error instanceof NoConnectionError) {
                                Toast.makeText(getContext(), "Cannot connect to Internet...Please check your connection!", Toast.LENGTH_LONG).show();
                            } else if (error instanceof TimeoutError) {
                                Toast.makeText(getContext(), "Connection TimeOut! Please check your internet connection.", Toast.LENGTH_LONG).show();
                            }
                        }
                    }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {

                    // Volley calls this when it builds the request body, so the values current at
                    // send time are posted as form fields.
                    params.put("key", resp_key);
                    params.put("uid", uid);
                    params.put("action", action);

                    return params;

                }
            };

            stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Set after the previous line, so this policy is the one in force: a 120000 ms initial
            // timeout with at most 2 retries.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000, 2, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // One request queue serves every load of this screen; it is stopped at destroy.
            if (requestQueue == null) requestQueue = Volley.newRequestQueue(getActivity());
            requestQueue.add(stringRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showJSON(String response) {
        try {
            // If "result" is missing or not an array, the exception is printed and jsonArray keeps
            // its earlier value, which is null before the first successful parse.
            jsonArray = jsonObject.getJSONArray("result");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        accidentDetails_ArrayList=new ArrayList<AccidentDetails>();
        // An empty array empties the list; a missing one leaves the earlier rows in place.
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                // optJSONObject gives null for an entry that is not a JSON object instead of
                // throwing, and that value is passed straight to AccidentDetails.
                jsonRow = jsonArray.optJSONObject(i);
                accidentDetails_ArrayList.add(new AccidentDetails(jsonRow));
            }
            // A new adapter replaces the old one on every successful load, so the list always
            // shows only the latest result.
            mAdapter = new AccidentDetailsAdapter(accidentDetails_ArrayList,getContext());
            mRecyclerView.setAdapter(mAdapter);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the shared queue's dispatchers so queued requests are no longer sent once the
        // fragment is destroyed.
        if (requestQueue != null) requestQueue.stop();
    }

}
