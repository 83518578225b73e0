/*
 * Shows a four-field form (area, availability, date, comment) and, once all four are filled, posts
 * it to the driver service with action "cabneeded". The user id and key come from the "mylogin"
 * preferences when the view is created. When the reply parses with status 1 and a result array,
 * each element becomes an AssignCab row in the list under the form. The server's message is then
 * shown in a popup whether or not the post succeeded.
 */
package drarelor.com.calgarycab.Fragements;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import drarelor.com.calgarycab.Adapter.AssignCabAdapter;
import drarelor.com.calgarycab.R;
import drarelor.com.calgarycab.Util.Utility;
import drarelor.com.calgarycab.Util.Validation;
import drarelor.com.calgarycab.Util.VolleyErrorHelper;
import drarelor.com.calgarycab.entity.AssignCab;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A driver posts that he needs a cab ("cabneeded"); the open cab numbers the server answers with
 * are listed below the form.
 */
public class CabNeeded extends Fragment {
    EditText area, availability, date, comment;
    RecyclerView mRecyclerView;
    /**
     * Loaded in onViewCreated, before the submit button can be pressed, and sent with each post.
     */
    String uid, resp_key;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Cab Needed");
        return inflater.inflate(R.layout.fragement_cab_needed, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("mylogin", Context.MODE_PRIVATE);
        uid = sharedPreferences.getString("uid", null);
        resp_key = sharedPreferences.getString("key", null);
        area = (EditText) view.findViewById(R.id.et_area);
        availability = (EditText) view.findViewById(R.id.et_availability);
        date = (EditText) view.findViewById(R.id.et_date);
        comment = (EditText) view.findViewById(R.id.et_comment);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.rv_cab_no);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        view.findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Non-short-circuit & runs every check, so each empty field shows its error.
                if (Validation.hasText(area) & Validation.hasText(availability)
                        & Validation.hasText(date) & Validation.hasText(comment))
                    callApiCabNeeded();
            }
        });
    }

    private void callApiCabNeeded() {
        StringRequest request = new StringRequest(Request.Method.POST, "https://taxidispatch.example/service/driver/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject object = new JSONObject(response);
                            JSONArray jsonArray = object.optJSONArray("result");
                            // A status other than 1, or a missing result, leaves the list from the
                            // previous post on screen.
                            if (object.getInt("status") == 1 && jsonArray != null) {
                                ArrayList<AssignCab> cabs = new ArrayList<>();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    cabs.add(new AssignCab(jsonArray.optJSONObject(i)));
                                }
                                // Each successful post replaces the whole adapter rather than
                                // adding to the old list.
                                mRecyclerView.setAdapter(new AssignCabAdapter(cabs, getContext()));
                            }
                            // Runs for both outcomes, so the user sees the server's message either
                            // way. A missing "message" key throws into the catch, and then no
                            // popup appears.
                            Utility.initErrorMessagePopupWindow(getActivity(), object.getString("message"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // getMessage may return null, and then no popup is shown.
                        String msg = VolleyErrorHelper.getMessage(error, getActivity());
                        if (msg != null)
                            Utility.initErrorMessagePopupWindow(getActivity(), msg);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("key", resp_key);
                params.put("uid", uid);
                params.put("action", "cabneeded");
                // getParams runs when Volley builds the body, so the fields are read at send time
                // and trimmed of surrounding spaces.
                params.put("area", area.getText().toString().trim());
                params.put("availability", availability.getText().toString().trim());
                params.put("date", date.getText().toString().trim());
                params.put("comment", comment.getText().toString().trim());
                return params;
            }
        };
        // 120 s for the first try plus up to two retries, each retry doubling the timeout under
        // the default multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(120000, 2, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        Volley.newRequestQueue(getActivity()).add(request);
    }
}
