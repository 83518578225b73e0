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

import drarelor.com.calgarycab.Adapter.PersonListAdapter;
import drarelor.com.calgarycab.R;
import drarelor.com.calgarycab.Util.VolleyErrorHelper;
import drarelor.com.calgarycab.entity.PersonList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Persons of the company ("personlist"); the adapter shows each row by the viewer's type ids.
 */
public class PersonListFragement extends Fragment {
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ProgressBar ProgressBar01;
    TextView nohistory;
    String uid, resp_key;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Person List");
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
                callApiGetPersons();
            }
        });
        callApiGetPersons();
    }

    private void callApiGetPersons() {
        StringRequest request = new StringRequest(Request.Method.POST, "https://taxidispatch.example/service/person/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        mSwipeRefreshLayout.setRefreshing(false);
                        ProgressBar01.setVisibility(View.GONE);
                        try {
                            JSONObject object = new JSONObject(response);
                            JSONArray jsonArray = object.optJSONArray("result");
                            // Status 0 (or no rows) shows the server's message instead of the list.
                            if (object.getInt("status") == 1 && jsonArray != null && jsonArray.length() > 0) {
                                ArrayList<PersonList> list = new ArrayList<>();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    list.add(new PersonList(jsonArray.optJSONObject(i)));
                                }
                                mRecyclerView.setAdapter(new PersonListAdapter(list, getContext()));
                                mRecyclerView.setVisibility(View.VISIBLE);
                                nohistory.setVisibility(View.GONE);
                            } else {
                                mRecyclerView.setVisibility(View.GONE);
                                nohistory.setVisibility(View.VISIBLE);
                                nohistory.setText(object.getString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mSwipeRefreshLayout.setRefreshing(false);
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
                params.put("action", "personlist");
                return params;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(120000, 2, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        Volley.newRequestQueue(getActivity()).add(request);
    }
}
