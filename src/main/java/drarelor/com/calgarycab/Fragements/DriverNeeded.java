/*
 * Lets a cab owner post that one of his cabs needs a driver, using one post method that sends
 * either of two actions to the cab service. When the view is created, "cablist" fetches the
 * owner's cabs into a spinner. The submit button then sends "driverneeded" with the chosen cab
 * number and the four trimmed form fields. Every reply other than a successful cab list is shown
 * as the server's message in a popup.
 */
package drarelor.com.calgarycab.Fragements;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import drarelor.com.calgarycab.R;
import drarelor.com.calgarycab.Util.Utility;
import drarelor.com.calgarycab.Util.Validation;
import drarelor.com.calgarycab.Util.VolleyErrorHelper;
import drarelor.com.calgarycab.entity.CabNumber;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A cab owner picks one of his cabs ("cablist") and posts that it needs a driver ("driverneeded").
 */
public class DriverNeeded extends Fragment {
    Spinner spinner_cab;
    EditText area, availability, date, comment;
    /**
     * Loaded in onViewCreated before the first request and sent with both actions.
     */
    String uid, resp_key;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Driver Needed");
        return inflater.inflate(R.layout.fragement_driver_needed, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("mylogin", Context.MODE_PRIVATE);
        uid = sharedPreferences.getString("uid", null);
        resp_key = sharedPreferences.getString("key", null);
        spinner_cab = (Spinner) view.findViewById(R.id.spinner_cab);
        area = (EditText) view.findViewById(R.id.et_area);
        availability = (EditText) view.findViewById(R.id.et_availability);
        date = (EditText) view.findViewById(R.id.et_date);
        comment = (EditText) view.findViewById(R.id.et_comment);
        view.findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Non-short-circuit & runs every check, so each empty field shows its error.
                boolean valid = Validation.hasText(area) & Validation.hasText(availability)
                        & Validation.hasText(date) & Validation.hasText(comment);
                // Submitting is blocked until the cab list has loaded and a cab is selected. This
                // also keeps the cast in getParams from ever seeing null.
                if (valid && spinner_cab.getSelectedItem() != null)
                    post("driverneeded");
            }
        });
        // Requested after the views are bound, because the reply fills spinner_cab.
        post("cablist");
    }

    /** "cablist" fills the spinner with the owner's cabs; "driverneeded" posts the form. */
    private void post(final String action) {
        StringRequest request = new StringRequest(Request.Method.POST, "https://taxidispatch.example/service/cab/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject object = new JSONObject(response);
                            // Only a successful cab list takes this branch. A failed cab list and
                            // every driverneeded reply show the message instead.
                            if (action.equals("cablist") && object.getInt("status") == 1) {
                                // getJSONArray throws if "result" is missing; the catch only logs
                                // it, and the spinner stays empty.
                                JSONArray jsonArray = object.getJSONArray("result");
                                ArrayList<CabNumber> cabs = new ArrayList<>();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    cabs.add(new CabNumber(jsonArray.optJSONObject(i)));
                                }
                                // ArrayAdapter labels each spinner row with CabNumber's
                                // toString().
                                ArrayAdapter<CabNumber> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, cabs);
                                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                spinner_cab.setAdapter(adapter);
                            } else {
                                Utility.initErrorMessagePopupWindow(getActivity(), object.getString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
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
                params.put("action", action);
                if (action.equals("driverneeded")) {
                    // Read from the spinner when the body is built; the click handler has already
                    // made sure a selection exists.
                    params.put("cabno", ((CabNumber) spinner_cab.getSelectedItem()).getCabNo());
                    params.put("area", area.getText().toString().trim());
                    params.put("availability", availability.getText().toString().trim());
                    params.put("date", date.getText().toString().trim());
                    params.put("comment", comment.getText().toString().trim());
                }
                return params;
            }
        };
        // 120 s for the first try plus up to two retries, each retry doubling the timeout under
        // the default multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(120000, 2, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        Volley.newRequestQueue(getActivity()).add(request);
    }
}
