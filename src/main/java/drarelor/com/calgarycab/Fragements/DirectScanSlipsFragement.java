/*
 * Hosts a barcode picker as the fragment's whole view and posts each slip number it reads, or that
 * the user types in its search bar, to the slip service with action "scanslip". The picker is
 * built in onCreateView with five symbologies and this fragment as its listener. Scanning starts
 * in onResume, but only once camera permission is held, and stops in onPause. Each scan or search
 * sends one request, and the server's reply message is shown in a popup.
 */
package drarelor.com.calgarycab.Fragements;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.zenberix.scanditsdk.BelritraSDKBarcodePicker;
import com.zenberix.scanditsdk.BelritraSDKScanSettings;
import com.zenberix.scanditsdk.interfaces.BelritraSDK;
import com.zenberix.scanditsdk.interfaces.BelritraSDKListener;

import drarelor.com.calgarycab.R;
import drarelor.com.calgarycab.Util.Utility;
import drarelor.com.calgarycab.Util.VolleyErrorHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Scans slip barcodes with the camera, or takes a typed slip number from the search bar, and posts
 * each slip number ("scanslip") to the server.
 */
public class DirectScanSlipsFragement extends Fragment implements BelritraSDKListener {
    /**
     * Created in onCreateView and returned as the root view; onResume and onPause start and stop
     * it, so it must exist before either of them runs.
     */
    BelritraSDKBarcodePicker picker;
    String uid, resp_key;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Direct Scan Slips");
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("mylogin", Context.MODE_PRIVATE);
        uid = sharedPreferences.getString("uid", null);
        resp_key = sharedPreferences.getString("key", null);

        BelritraSDKScanSettings settings = BelritraSDKScanSettings.getDefaultSettings();
        // Enables the barcode types a slip may carry: four linear formats and QR.
        settings.enableSymbologies(new BelritraSDK.Symbology[]{
                BelritraSDK.Symbology.CODE128,
                BelritraSDK.Symbology.CODE39,
                BelritraSDK.Symbology.ITF,
                BelritraSDK.Symbology.EAN13,
                BelritraSDK.Symbology.QR
        });
        picker = new BelritraSDKBarcodePicker(getActivity(), getString(R.string.scanner_app_key), settings);
        // Registering this fragment routes didScanBarcode and didManualSearch here.
        picker.getOverlayView().addListener(this);
        picker.getOverlayView().showSearchBar(true);
        picker.getOverlayView().setSearchBarPlaceholderText("Slip number");

        // Both permissions are asked for together, but only the camera grant is checked, here and
        // in onResume.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // The scanner's engine also reads the last known location of each scan.
            requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        }
        // The picker itself becomes the fragment's view, so no layout is inflated.
        return picker;
    }

    // The permission dialog pauses the screen, so scanning starts on the resume after it is granted.
    @Override
    public void onResume() {
        super.onResume();
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            picker.startScanning();
        }
    }

    @Override
    public void onPause() {
        // Stops scanning whenever the screen leaves the foreground, the counterpart of
        // startScanning in onResume.
        picker.stopScanning();
        super.onPause();
    }

    @Override
    public void didScanBarcode(String data, String symbology) {
        // The decoded text is posted as it is and the symbology is not sent. Every callback posts,
        // so a slip read twice is sent twice.
        postSlip(data);
    }

    @Override
    public void didManualSearch(String text) {
        // Typed text is trimmed, unlike scanned data, so stray spaces from the keyboard do not
        // reach the server.
        postSlip(text.trim());
    }

    /**
     * slipno is final so that the anonymous request can read it in getParams when the body is
     * built.
     */
    private void postSlip(final String slipno) {
        StringRequest request = new StringRequest(Request.Method.POST, "https://fleet.example/service/slip/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject object = new JSONObject(response);
                            // No status is checked: success and failure both arrive as a message,
                            // and the popup is the only feedback.
                            Utility.initErrorMessagePopupWindow(getActivity(), object.getString("message"));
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
                params.put("action", "scanslip");
                params.put("slipno", slipno);
                return params;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(120000, 2, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        Volley.newRequestQueue(getActivity()).add(request);
    }
}
