/*
 * Collects a supervisor's accident report for the accident whose id and date are read from the
 * "mylogin" preferences, and posts it to the accident service. When the view is created it asks
 * the service for the primary-event list and shows it in a RecyclerView, whose adapter writes the
 * chosen event names back into the events field. Each camera capture is scaled, rotated,
 * Base64-encoded into encoded_photos and shown in a ViewPager. Submit validates the form, joins
 * the photos, copies the text fields into the str_ fields and posts them with the severity code
 * set by the spinner. Both requests share one Volley queue that is stopped in onDestroy.
 */
package drarelor.com.calgarycab.Fragements;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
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

import drarelor.com.calgarycab.Adapter.Accident_Primary_Event_Adapter;
import drarelor.com.calgarycab.Notification.ExifUtil;
import drarelor.com.calgarycab.R;
import drarelor.com.calgarycab.Util.AdapterHandler;
import drarelor.com.calgarycab.Util.Config;
import drarelor.com.calgarycab.Util.Utility;
import drarelor.com.calgarycab.Util.Validation;
import drarelor.com.calgarycab.Util.VolleyErrorHelper;
import drarelor.com.calgarycab.entity.Accident_Primary_Event;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own spinner listener, so onItemSelected is where the severity code sent on
 * submit is set.
 */
public class SupervisorForm extends Fragment implements AdapterView.OnItemSelectedListener {

    private static final String TAG = "tag";
    Button submit, reset, photo;
    LinearLayout btn_primary_event;
    /**
     * et_Img_photo is a hidden marker field rather than user input: a capture gives it text and
     * reset clears it, so checkValidation can tell whether at least one photo was taken.
     */
    EditText location, weather, acc_type, total_vehicle, how, et_Events, et_Img_photo, et_other;
    TextView occur_date, report_date,tv_scroll;
    Uri outPutfileUri;
    SharedPreferences sharedPreferences;
    MyPagerAdapter myPagerAdapter;
    ArrayList<Accident_Primary_Event> event_Img_ArrayList;
    ProgressDialog progressDialog;
    JSONArray jsonArray;
    JSONObject jsonObject, jsonRow;
    /**
     * acc_id and acc_date come from preferences at view creation and are sent unchanged.
     * severity_id holds the code chosen in the spinner.
     */
    String uid, resp_key, acc_id, acc_date, item_severity, item_event, severity_id;
    String action = "accidentrequest";
    /**
     * listString is rebuilt from encoded_photos on each submit. photoPath is the path of the file
     * the camera was last told to write, and onActivityResult reads it back.
     */
    String str_location, str_weather, str_acc_type, str_total_vehicle, str_how, photoPath, name, listString = "", event_id, encoded_photo;
    Bitmap orientedBitmap, imgBmp;
    private RecyclerView mRecyclerView;
    private Accident_Primary_Event_Adapter mAdapter;
    /**
     * Copied from encoded_photos.size() after each capture. It is both the pager page count and
     * the length allImages is grown to.
     */
    int numberOfimg;
    File file, folder;
    /**
     * Starts as a zero-length array so Arrays.copyOf can grow it by one slot per capture. Slot i
     * holds the file for encoded_photos entry i.
     */
    File[] allImages = new File[0];
    Context mContext;
    private int PERMISSION_CODE = 1;
    String other_event;
    RequestQueue requestQueue;

    /**
     * One Base64 data-URI string per photo taken since the last reset, in capture order.
     */
    ArrayList<String> encoded_photos = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Supervisor Form");
        // Only the title is set and the layout inflated here. Views are looked up and listeners
        // wired in onViewCreated.
        return inflater.inflate(R.layout.fragement_supervisor_form, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The key listener only receives keys while the root view has focus, so the root view is
        // made focusable and given focus before the listener is set.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // Both the key down and the key up arrive here; only the key up acts.
                    if (event.getAction() != KeyEvent.ACTION_UP) return true;
                    AccidentDetailFragement fragment = new AccidentDetailFragement();
                    // The back key leaves this form by replacing it with AccidentDetailFragement
                    // in the same container, rather than leaving it to the back stack.
                    getFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
                    return true;
                }
                return false;
            }
        });

        // Every value is read with a null default, so a key missing from preferences leaves that
        // field null. The null is then sent as it is in the request params.
        sharedPreferences = getActivity().getSharedPreferences("mylogin", Context.MODE_PRIVATE);
        uid = sharedPreferences.getString("uid", null);
        resp_key = sharedPreferences.getString("key", null);
        acc_id = sharedPreferences.getString("acc_id", null);
        acc_date = sharedPreferences.getString("acc_date", null);
        // Installing an empty VM policy drops any VM checks already in force, such as the file-URI
        // exposure check. This lets the Uri.fromFile target handed to the camera in clickPic be
        // passed across.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        submit = (Button) getActivity().findViewById(R.id.btn_Submit);
        btn_primary_event = (LinearLayout) getActivity().findViewById(R.id.btn_primary_event);
        reset = (Button) getActivity().findViewById(R.id.btn_Reset);
        photo = (Button) getActivity().findViewById(R.id.btn_photo);
        mRecyclerView = (RecyclerView) getActivity().findViewById(R.id.rv_primary_event);
        occur_date = (TextView) getActivity().findViewById(R.id.get_occure_date);
        // The occurrence and report dates both show the same stored accident date, and both are
        // sent as that value on submit.
        occur_date.setText(acc_date);
        report_date = (TextView) getActivity().findViewById(R.id.get_report_date);
        report_date.setText(acc_date);
        tv_scroll = (TextView) getActivity().findViewById(R.id.tv_scroll);
        location = (EditText) getActivity().findViewById(R.id.editText_location);
        et_Img_photo = (EditText) getActivity().findViewById(R.id.et_Img);
        weather = (EditText) getActivity().findViewById(R.id.editText_whether);
        acc_type = (EditText) getActivity().findViewById(R.id.editText_type);
        total_vehicle = (EditText) getActivity().findViewById(R.id.editText_vehicle);
        how = (EditText) getActivity().findViewById(R.id.editText_how);
        et_Events = (EditText) getActivity().findViewById(R.id.editText_events);
        et_other = (EditText) getActivity().findViewById(R.id.editText_event_other);
        viewPager = (ViewPager) getActivity().findViewById(R.id.myviewpager);

        // The order of the three categories does not matter for the code sent. onItemSelected maps
        // each by its text, not by its position.
        Spinner spinner_severity = (Spinner) getActivity().findViewById(R.id.spinner_severity);
        // Spinner click listener
        spinner_severity.setOnItemSelectedListener(this);
        // Spinner Drop down elements
        List<String> categories = new ArrayList<String>();
        categories.add("Fatal");
        categories.add("Injury");
        categories.add("Property");
        // Creating adapter for spinner
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, categories);
        // Drop down layout style
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // attaching data adapter to spinner
        spinner_severity.setAdapter(dataAdapter);
//*************************************Photo Start Code Here*****************************************************
        photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The folder name is read when Photo is tapped, not at view creation, so clickPic
                // uses the accident name stored at that moment.
                name = sharedPreferences.getString("acc_name", null);
                clickPic();
            }
        });

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSubmit();
            }
        });

        btn_primary_event.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The header toggles the event list and its hint text together, so they are always
                // shown or hidden as a pair.
                if (mRecyclerView.getVisibility() == View.VISIBLE) {
                    mRecyclerView.setVisibility(View.GONE);
                    tv_scroll.setVisibility(View.GONE);
                } else {
                    mRecyclerView.setVisibility(View.VISIBLE);
                    tv_scroll.setVisibility(View.VISIBLE);
                }
            }
        });

        reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                location.getText().clear();
                weather.getText().clear();
                acc_type.getText().clear();
                total_vehicle.getText().clear();
                how.getText().clear();
                try {
                    // folder is only set by clickPic. Before any photo it is null, and the
                    // exception this throws is caught, so the rest of the reset still runs. On
                    // success every file in the accident's photo folder is deleted, not just this
                    // session's captures.
                    if (folder.isDirectory()) {
                        String[] children = folder.list();
                        for (int i = 0; i < children.length; i++) {
                            new File(folder, children[i]).delete();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                photo.setText("Add Photos");
                et_Img_photo.setText("");
                viewPager.setVisibility(View.GONE);
                // listString is left null here. onSubmit always rebuilds it before sending.
                listString = null;
                // The photo state is cleared as a set: allImages, encoded_photos and the marker
                // field together. This keeps pager indexes and photo entries aligned for the next
                // capture.
                allImages = new File[0];
                encoded_photos.clear();
                Validation.isValid(location, "", "", false);
                Validation.isValid(et_Img_photo, "", "", false);
                Validation.isValid(weather, "", "", false);
                Validation.isValid(acc_type, "", "", false);
                Validation.isValid(total_vehicle, "", "", false);
                Validation.isValid(how, "", "", false);
            }
        });

        mRecyclerView.setHasFixedSize(false);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // The event list is fetched on every view creation. Until its response arrives the
        // RecyclerView has no adapter.
        callApiGetEvent();
    }

    /************************************CALL API Get Events**************************************************/
    public void callApiGetEvent() {
        try {
            // The "getevent" action posts the same key and uid as the submit request. A status of
            // 1 means the list is in the "result" array.
            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://taxidispatch.example/service/accident/index.php", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.v(TAG, "Primary Event Response: " + response);
                    // The screen may have been left while the request ran.
                    if (getActivity() == null) return;
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // getInt and getString throw if "status" or "message" is missing or not
                        // convertible. The catch below then logs it and nothing is shown to the
                        // user.
                        int status = jsonObject.getInt("status");
                        String msg = jsonObject.getString("message");
                        if (status == 1) {
                            // showJSON reads this field, not its argument, so the field must be
                            // set before the call.
                            SupervisorForm.this.jsonObject = new JSONObject(response);
                            showJSON(response);
                        }else{
                            Utility.initErrorMessagePopupWindow(getActivity(), msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (getActivity() == null) return;
                    // When the helper returns null, the failure is dropped with no popup.
                    String errorMsg = VolleyErrorHelper.getMessage(error, getActivity());
                    if (errorMsg != null)
                        Utility.initErrorMessagePopupWindow(getActivity(), errorMsg);

                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    // resp_key and uid are read when Volley builds the body, so they hold whatever
                    // values the fields have at that time.
                    params.put("key", resp_key);
                    params.put("uid", uid);
                    params.put("action", "getevent");
                    Log.v(TAG, "Primary Event Params: " + params);
                    return params;
                }
            };
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Only the policy set last takes effect: a 120000 ms initial timeout with 2 retries,
            // using the default backoff multiplier.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000, 2, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // One request queue serves every request of this screen; it is stopped at destroy.
            if (requestQueue == null) requestQueue = Volley.newRequestQueue(getActivity());
            requestQueue.add(stringRequest);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void showJSON(String s) {
        try {
            // optJSONArray returns null for a missing or non-array "result". In that case, as with
            // an empty array, no adapter is set and the list stays blank.
            jsonArray = jsonObject.optJSONArray("result");
            event_Img_ArrayList = new ArrayList<>();
            if (jsonArray != null && jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    jsonRow = jsonArray.getJSONObject(i);
                    // Each row object is handed whole to the entity constructor, which pulls its
                    // own fields from it.
                    event_Img_ArrayList.add(new Accident_Primary_Event(jsonRow));
                    Log.v(TAG, "event_Img_ArrayList: " + event_Img_ArrayList.toString());
                }
                // Api adapter
                mAdapter = new Accident_Primary_Event_Adapter(event_Img_ArrayList, getActivity());
                mRecyclerView.setAdapter(mAdapter);

                // The handler is how the adapter reports the current selection back to this form.
                // It is installed on each new adapter after the adapter is attached.
                mAdapter.adapterhandler = new AdapterHandler() {
                    @Override
                    public void updateText(String text) {
                        Log.v("tags", "UPdated  events: " + text);
                        // The text arrives as a bracketed list. For example "[Rollover,
                        // Other/Specify]" becomes "Rollover, Other/Specify", and then "Rollover, "
                        // once the Other entry is cut out. At that point the free-text field is
                        // shown, cleared and focused.
                        String allEvents = text.replace("[", "").replace("]", "");
                        if (allEvents.contains("Other/Specify")) {
                            allEvents = allEvents.replace("Other/Specify", "");
                            et_other.setVisibility(View.VISIBLE);
                            et_other.setText("");
                            et_other.requestFocus();
                        } else {
                            // Hiding the field also removes it from checkValidation, which only
                            // checks et_other while it is visible.
                            et_other.setVisibility(View.GONE);
                        }
                        et_Events.setText(allEvents);
                    }
                };
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*************************************** ONSUBMIT********************************************/
    public void onSubmit() {
        // Nothing is sent and no dialog opens unless every required field passes. The dialog
        // opened here is dismissed only in submitSlip's response or error callbacks.
        if (checkValidation()) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("please wait...");
            progressDialog.show();
            // Photos are joined with a double comma between them. Three entries a, b, c give
            // "a,,b,,c" and a single entry gives itself unchanged. The loop runs over
            // encoded_photos, which checkValidation's photo marker keeps from being empty after a
            // reset.
            listString = "";
            for (int i = 0; i < encoded_photos.size(); i++) {
                if (i == encoded_photos.size() - 1) {
                    listString += encoded_photos.get(i);
                } else {
                    listString += encoded_photos.get(i) + ",,";
                }
            }
            try {
                // The trimmed text is copied into fields because getParams in submitSlip reads
                // those fields, not the views.
                str_location = location.getText().toString().trim();
                str_weather = weather.getText().toString().trim();
                str_acc_type = acc_type.getText().toString().trim();
                str_total_vehicle = total_vehicle.getText().toString().trim();
                str_how = how.getText().toString().trim();
                submitSlip();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(getActivity(), "Slip contains error", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Sends the form. It must run after onSubmit has filled the str_ fields and listString, because
     * getParams reads them when the request is built.
     */
    private void submitSlip() {
        // The selected event ids are read from preferences under "primary event" with the brackets
        // stripped, so "[3, 7]" becomes "3, 7".
        event_id = sharedPreferences.getString("primary event", null);
        event_id = event_id.replace("[", "");
        event_id = event_id.replace("]", "");
        // The other-event text is read whether or not its field is visible. When hidden, it holds
        // whatever it last contained.
        other_event = et_other.getText().toString().trim();
        Log.v("tags","Event id: ");
        try {
            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://taxidispatch.example/service/accident/index.php", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.v(TAG, "Response: " + response);
                    try {
                        JSONObject jsonObj = new JSONObject(response);
                        // The status and message go into the shared Config fields. If parsing
                        // fails, they are set to a failure with the parsing error message.
                        Config.STATUS_RESP = Integer.parseInt(jsonObj.optString("status"));
                        Config.MESSAGE_RESP = jsonObj.optString("message");
                    } catch (Exception e) {
                        e.printStackTrace();
                        Config.STATUS_RESP = 0;
                        Config.MESSAGE_RESP = "Parsing error! Please try again after some time!!";
                    }
                    // The screen may have been left while the request ran.
                    if (getActivity() == null) return;
                    if (Config.STATUS_RESP == 1) {
                        progressDialog.dismiss();
                        // Reset Btn Click
                        reset.performClick();
                        AccidentDetailFragement fragement = new AccidentDetailFragement();
                        FragmentManager fm = getActivity().getSupportFragmentManager();
                        FragmentTransaction ft = fm.beginTransaction();
                        ft.replace(R.id.content_frame, fragement);
                        ft.commit();

                        // The server's message is shown on success as well, after the switch back
                        // to the detail screen has been committed.
                        Utility.initErrorMessagePopupWindow(getActivity(), Config.MESSAGE_RESP);
                    } else {
                        progressDialog.dismiss();
                        Utility.initErrorMessagePopupWindow(getActivity(), Config.MESSAGE_RESP);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Unless the screen has been left, the dialog is dismissed first, so a failed
                    // request never leaves it on screen. Error types not listed here close the
                    // dialog without showing a message.
                    if (getActivity() == null) return;
                    // Dismissing first means the dialog closes for every error type, including
                    // those that fall through every branch below.
                    progressDialog.dismiss();
                    if (error instanceof NetworkError) {
                        Toast.makeText(getActivity(), "Cannot connect to Internet...Please check your connection!", Toast.LENGTH_LONG).show();
                    } else if (error instanceof ServerError) {
                        Toast.makeText(getActivity(), "The server could not be found. Please try again after some time!!", Toast.LENGTH_LONG).show();
                    } else if (error instanceof AuthFailureError) {
                        Toast.makeText(getActivity(), "Cannot connect to Internet...Please check your connection!", Toast.LENGTH_LONG).show();
                    } else if (error instanceof ParseError) {
                        Toast.makeText(getActivity(), "Parsing error! Please try again after some time!!", Toast.LENGTH_LONG).show();
                    } else if (error instanceof NoConnectionError) {
                        Toast.makeText(getActivity(), "Cannot connect to Internet...Please check your connection!", Toast.LENGTH_LONG).show();
                    } else if (error instanceof TimeoutError) {
                        Toast.makeText(getActivity(), "Connection TimeOut! Please check your internet connection.", Toast.LENGTH_LONG).show();
                    }
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    params.put("uid", uid);
                    params.put("key", resp_key);
                    params.put("action", action);
                    // The accident id is sent as "assaccid", and the date already shown in both
                    // date fields is sent for both occurdate and reportdate.
                    params.put("assaccid", acc_id);
                    params.put("occurdate", acc_date);
                    params.put("reportdate", acc_date);
                    params.put("location", str_location);
                    params.put("weather", str_weather);
                    params.put("acctype", str_acc_type);
                    params.put("totvehicle", str_total_vehicle);
                    // The severity code from onItemSelected is sent under "totcollision": "1", "2"
                    // or "3".
                    params.put("totcollision", severity_id);
                    params.put("descr", str_how);
                    params.put("other_event", other_event);
                    params.put("eventid", event_id);
                    // All photos travel in this one parameter as data URIs joined by ",,".
                    params.put("accimage", listString);
                    Log.v(TAG, "Supervisor form params: " + params);
                    return params;
                }
            };
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000, 2, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // One request queue serves every request of this screen; it is stopped at destroy.
            if (requestQueue == null) requestQueue = Volley.newRequestQueue(getActivity());
            requestQueue.add(stringRequest);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /************************** Photo ***********************************/
    private void clickPic() {
        try {
            if(isPermissionAllowed()){
                Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                try {
                    // Photos go into a per-accident folder under external storage, named after the
                    // acc_name preference. mkdirs creates any missing parent folders.
                    folder = new File(Environment.getExternalStorageDirectory() + "/Fleet Taxi/Accident Images/" + name);
                    if (!folder.exists()) {
                        folder.mkdirs();
                    }
                    // The current time in milliseconds keeps file names unique for captures taken
                    // at least a millisecond apart.
                    file = new File(folder, "Fleet_Taxi_" + System.currentTimeMillis() + ".jpg");
                    outPutfileUri = Uri.fromFile(file);
                    photoPath = file.getAbsolutePath();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // EXTRA_OUTPUT makes the camera write the full image to this file. That is why
                // onActivityResult reads photoPath instead of the returned intent.
                it.putExtra(MediaStore.EXTRA_OUTPUT, outPutfileUri);
                // Request code 100 is the one onActivityResult checks before treating the result
                // as a photo.
                startActivityForResult(it, 100);
            }else{
                requestPermission();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isPermissionAllowed() {
        // Both the camera and write-storage permissions are needed: one to take the picture, the
        // other to save it into the external folder.
        int cameraPermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA);
        int writePermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        List<String> listPermissionsNeeded = new ArrayList<>();

        if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.CAMERA);
        }
        if (writePermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        // Any missing permissions are requested together, and false is returned. The camera is
        // then not opened on this tap, so the user taps Photo again once permission is granted.
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(getActivity(), listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), PERMISSION_CODE);
            return false;
        }
        return true;
    }

    private void requestPermission() {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Code 1 is the value of PERMISSION_CODE used when the permissions were requested.
            case 1:
                if (grantResults.length > 0) {
                    int STORAGE = grantResults[0];
                }
                break;
        }
    }

    /****************************************ANDROID DYNAMICS VIEWPAGER**********************************************/
    ViewPager viewPager;

    ViewPager.OnPageChangeListener myOnPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }
        @Override
        public void onPageSelected(int position) {
        }
        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    private class MyPagerAdapter extends PagerAdapter {
        /**
         * The page count is fixed when the adapter is constructed, from numberOfimg at that
         * moment. Changing numberOfimg later does not change an existing adapter.
         */
        int NumberOfPages = numberOfimg;
        int backgroundcolor = 0xFF101010;

        @Override
        public int getCount() {
            return NumberOfPages;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView img = new ImageView(getActivity());
            // Pages load the image straight from its file through allImages, so position must stay
            // below allImages.length. The capture code keeps both counts equal.
            img.setImageURI(Uri.fromFile(allImages[position]));
            img.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            LinearLayout layout = new LinearLayout(getActivity());
            layout.setOrientation(LinearLayout.VERTICAL);
            ViewGroup.LayoutParams layoutParam = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layout.setBackgroundColor(backgroundcolor);
            layout.setLayoutParams(layoutParam);
            layout.addView(img);
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
            // The wrapper layout is both added to the container and returned as the page key,
            // which is what lets isViewFromObject compare by identity.
            container.addView(layout);
            return layout;
        }
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((LinearLayout) object);
        }
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        try {
            if (requestCode == 100) {
                if (resultCode == Activity.RESULT_OK) {
                    // photoPath is set by clickPic before the camera starts. A null path means no
                    // target file was made, and the result is ignored.
                    if (photoPath != null) {
                        ExifInterface exif = null;
                        try {
                            exif = new ExifInterface(photoPath);
                            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                        } catch (IOException e) {
                        }
                        // The decode is sampled down toward about 1000 by 500 pixels, which bounds
                        // memory before the rotate and compress steps.
                        orientedBitmap = decodeSampledBitmapFromFile(photoPath, 1000, 500);
                        // Rotate Image
                        imgBmp = ExifUtil.rotateBitmap(photoPath, orientedBitmap);
                        photo.setText("Add More");
                        et_Img_photo.setText("p");
                        et_Img_photo.setVisibility(View.GONE);
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        // JPEG quality 70 trades size for detail. The resulting bytes are what
                        // gets Base64-encoded below.
                        imgBmp.compress(Bitmap.CompressFormat.JPEG, 70, out);
                        // The JPEG bytes are Base64-encoded at quality 70 and given a data-URI
                        // header. Every capture adds one entry to encoded_photos, and that entry
                        // is sent in accimage.
                        encoded_photo = "data:image/jpeg;base64," + Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
                        encoded_photos.add(encoded_photo);//photo
                        // The pager page count is read from encoded_photos when a MyPagerAdapter
                        // is built. That is why a new adapter is created after every capture.
                        numberOfimg = encoded_photos.size();
                        //for insert image
                        et_Img_photo.setText("!");
                        // The pager shows the photos taken on this form, one per entry of
                        // encoded_photos.
                        allImages = Arrays.copyOf(allImages, numberOfimg);
                        // The new last slot gets the file this capture wrote, matching the entry
                        // just added to encoded_photos.
                        allImages[numberOfimg - 1] = file;
                        viewPager.setVisibility(View.VISIBLE);
                        myPagerAdapter = new MyPagerAdapter();
                        viewPager.setOnPageChangeListener(myOnPageChangeListener);
                        viewPager.setAdapter(myPagerAdapter);
                        // numberOfimg is one past the last index. ViewPager clamps it to the last
                        // page, so the newest photo is shown.
                        viewPager.setCurrentItem(numberOfimg);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //Generate Bitmap from FilePath
    public static Bitmap decodeSampledBitmapFromFile(String imagePath, int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, this pass only fills outWidth and outHeight and returns no
        // bitmap.
        BitmapFactory.decodeFile(imagePath, options);
        final int height = options.outHeight;
        final int width = options.outWidth;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        int inSampleSize = 1;
        // Height is scaled first. For a 4000x3000 photo with a 500 height limit, round(3000/500)
        // gives 6. The expected width is then 4000/6 = 666, which is within 1000, so 6 is kept.
        if (height > reqHeight) {
            inSampleSize = Math.round((float) height / (float) reqHeight);
        }
        int expectedWidth = width / inSampleSize;
        // If the width still exceeds the limit, the width ratio replaces the height one. For
        // 4000x1000, the height gives 2 and the width 2000 is over 1000, so round(4000/1000) gives
        // 4.
        if (expectedWidth > reqWidth) {
            inSampleSize = Math.round((float) width / (float) reqWidth);
        }
        options.inSampleSize = inSampleSize;
        // The second pass decodes real pixels at the chosen sample size in RGB_565, which uses two
        // bytes per pixel.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(imagePath, options);
    }

    /***************************************Validation************************************************/
    private boolean checkValidation() {
        // Every check runs even after one fails, so all the required fields are examined in a
        // single submit rather than stopping at the first.
        boolean ret = true;
        if (!Validation.hasText(location))
            ret = false;
        if (!Validation.hasText(weather))
            ret = false;
        if (!Validation.hasText(acc_type))
            ret = false;
        if (!Validation.hasText(total_vehicle))
            ret = false;
        if (!Validation.hasText(how))
            ret = false;
        // A missing photo is reported on the hidden marker field, which is made visible so its
        // error can be seen.
        if (!Validation.hasText(et_Img_photo)){
            et_Img_photo.setError("This Field is Required..!");
            et_Img_photo.setVisibility(View.VISIBLE);
            ret = false;
        }
        if (et_other.getVisibility() == View.VISIBLE) {
                if (!Validation.hasText(et_other))
                ret = false;
            }
        return ret;
    }

    /**************************************** spinner start****************************************************/
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // On selecting a spinner item
        switch (parent.getId()) {
            case R.id.spinner_severity:
                // The mapping compares the item text, so it stays tied to the three labels built
                // in onViewCreated. Any other label leaves severity_id unchanged.
                item_severity = parent.getItemAtPosition(position).toString();
                // Severity is sent as "totcollision": Fatal is "1", Injury is "2" and Property is
                // "3". Until a selection callback runs, severity_id is null.
                if (item_severity.equals("Fatal")) {
                    severity_id = "1";
                }
                if (item_severity.equals("Injury")) {
                    severity_id = "2";
                }
                if (item_severity.equals("Property")) {
                    severity_id = "3";
                }
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onAttach(Context c) {
        super.onAttach(c);
        mContext = c;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stopping the shared queue on destroy ends its dispatch for this screen. The response
        // callbacks also check getActivity() for the case where they still arrive after the
        // fragment is detached.
        if (requestQueue != null) requestQueue.stop();
    }

}
