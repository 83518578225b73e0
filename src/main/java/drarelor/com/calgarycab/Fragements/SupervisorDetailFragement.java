/*
 * Shows one stored accident report. onViewCreated reads uid, key and the accident id from the
 * "mylogin" preferences, then callApiGetDetail posts the "accidentdetail" action under a progress
 * dialog. On status 1 the "result" object goes to showReport, which writes its fields as labelled
 * lines into one text view and adds an image view per photo URL. Any other status, or a Volley
 * error the helper knows, shows a popup instead. Both listeners dismiss the dialog, so each
 * request closes the dialog it opened.
 */
package drarelor.com.calgarycab.Fragements;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.squareup.picasso.Picasso;

import drarelor.com.calgarycab.R;
import drarelor.com.calgarycab.Util.Utility;
import drarelor.com.calgarycab.Util.VolleyErrorHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The stored supervisor report of the accident saved in "acc_id": its fields, events and photos.
 */
public class SupervisorDetailFragement extends Fragment {
    /**
     * Filled once by showReport with every labelled field, one per line.
     */
    TextView tv_report;
    /**
     * Receives one 400 px high image view per photo URL, in array order.
     */
    LinearLayout ll_photos;
    ProgressDialog progressDialog;
    /**
     * acc_id is null when the preferences hold no "acc_id"; it is sent as the "accid" param.
     */
    String uid, resp_key, acc_id;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Supervisor Detail");
        return inflater.inflate(R.layout.fragement_supervisor_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("mylogin", Context.MODE_PRIVATE);
        uid = sharedPreferences.getString("uid", null);
        resp_key = sharedPreferences.getString("key", null);
        acc_id = sharedPreferences.getString("acc_id", null);
        tv_report = (TextView) view.findViewById(R.id.tv_report);
        ll_photos = (LinearLayout) view.findViewById(R.id.ll_photos);
        callApiGetDetail();
    }

    private void callApiGetDetail() {
        // A new dialog on each call, shown before the request is queued so that it covers the
        // whole round trip.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Please Wait..");
        progressDialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://taxidispatch.example/service/accident/index.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.v("tag", "Supervisor Detail Response: " + response);
                // Dismissed before parsing, so a malformed answer doesn't leave the dialog open.
                progressDialog.dismiss();
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.getInt("status") == 1) {
                        // getJSONObject throws if "result" is absent or is not an object; the
                        // catch then shows nothing.
                        showReport(object.getJSONObject("result"));
                    } else {
                        Utility.initErrorMessagePopupWindow(getActivity(), object.getString("message"));
                    }
                } catch (JSONException e) {
                    // Parse errors are only logged, so the screen stays empty and no popup
                    // appears.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                String errorMsg = VolleyErrorHelper.getMessage(error, getActivity());
                // An unknown error type gives null, and no popup is shown.
                if (errorMsg != null)
                    Utility.initErrorMessagePopupWindow(getActivity(), errorMsg);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("key", resp_key);
                params.put("uid", uid);
                params.put("action", "accidentdetail");
                params.put("accid", acc_id);
                return params;
            }
        };
        // Same timeouts as the list screens: 120 s, then 240 s and 480 s on the two retries with
        // the default backoff multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000, 2, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        Volley.newRequestQueue(getActivity()).add(stringRequest);
    }

    /**
     * optString yields "" for a missing key, so each label still appears with an empty value; a
     * JSON null appears as "null".
     */
    private void showReport(JSONObject report) {
        // The other event is added in parentheses only when non-empty: events "Collision" with
        // other_event "Deer" gives "Primary events: Collision (Deer)", and an empty other_event
        // gives just "Primary events: Collision".
        String other = report.optString("other_event");
        tv_report.setText("Occurred on: " + report.optString("occurdate")
                + "\nReported on: " + report.optString("reportdate")
                + "\nLocation: " + report.optString("location")
                + "\nWeather: " + report.optString("weather")
                + "\nAccident type: " + report.optString("acctype")
                + "\nTotal vehicles: " + report.optString("totvehicle")
                + "\nSeverity: " + report.optString("severity")
                + "\nPrimary events: " + report.optString("events") + (other.isEmpty() ? "" : " (" + other + ")")
                + "\nHow it happened: " + report.optString("descr"));
        JSONArray photos = report.optJSONArray("photos");
        // The null check in the loop condition means a report with no "photos" array adds no
        // images.
        for (int i = 0; photos != null && i < photos.length(); i++) {
            ImageView img = new ImageView(getActivity());
            // Full width and a fixed 400 px high, whatever the photo's shape.
            img.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 400));
            ll_photos.addView(img);
            // Picasso loads each URL asynchronously, so the images appear after showReport has
            // returned.
            Picasso.with(getActivity()).load(photos.optString(i)).into(img);
        }
    }
}
