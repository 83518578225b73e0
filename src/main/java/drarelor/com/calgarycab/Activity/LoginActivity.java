/*
 * Checks the login form, posts the credentials and handles the answer. On status 1 every earlier
 * entry in the "mylogin" preferences is replaced by the returned user id, key, type, name and
 * image, the dashboard opens and this screen closes. Any other status, or a network error with a
 * message, shows that message in a popup and leaves the user here.
 */
package drarelor.com.calgarycab.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import drarelor.com.calgarycab.R;
import drarelor.com.calgarycab.Util.Config;
import drarelor.com.calgarycab.Util.Utility;
import drarelor.com.calgarycab.Util.Validation;
import drarelor.com.calgarycab.Util.VolleyErrorHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The start screen: posts the user name and password; a right answer fills the "mylogin"
 * preferences and opens the dashboard.
 */
public class LoginActivity extends AppCompatActivity {
    /**
     * Both fields are read only when the login button is pressed.
     */
    EditText et_username, et_password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        et_username = (EditText) findViewById(R.id.et_username);
        et_password = (EditText) findViewById(R.id.et_password);
        Button btn_login = (Button) findViewById(R.id.btn_login);
        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both fields are checked (non-short-circuit &), so each empty one shows its error.
                if (Validation.hasText(et_username) & Validation.hasText(et_password)) {
                    // The user name is trimmed but the password is sent as typed, so spaces around
                    // it count.
                    callApiLogin(et_username.getText().toString().trim(), et_password.getText().toString());
                }
            }
        });
    }

    private void callApiLogin(final String username, final String password) {
        StringRequest request = new StringRequest(Request.Method.POST, "https://rides.example/service/login/",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject object = new JSONObject(response);
                            // A missing "status" throws JSONException, which is only logged; no
                            // popup is shown and the user stays on this screen.
                            if (object.getInt("status") == 1) {
                                JSONObject result = object.getJSONObject("result");
                                // clear() drops keys left by an earlier login so only this
                                // answer's values remain; apply updates them in memory at once, so
                                // the dashboard can read them, and writes to disk later.
                                getSharedPreferences("mylogin", Context.MODE_PRIVATE).edit().clear()
                                        .putString("uid", result.getString("uid"))
                                        .putString("key", result.getString("key"))
                                        .putString(Config.U_TYPEID_SHARED_PREF, result.getString("utypeid"))
                                        .putString(Config.U_NAME_SHARED_PREF, result.getString("name"))
                                        .putString(Config.U_IMAGE_SHARED_PREF, result.getString("image"))
                                        .apply();
                                startActivity(new Intent(LoginActivity.this, DashBoard.class));
                                // Finishing removes the login screen, so Back from the dashboard
                                // does not return here.
                                finish();
                            } else {
                                // Any status other than 1 shows the server's "message" text in a
                                // popup.
                                Utility.initErrorMessagePopupWindow(LoginActivity.this, object.getString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The helper turns the error into text; when it gives null no popup is
                        // shown.
                        String msg = VolleyErrorHelper.getMessage(error, LoginActivity.this);
                        if (msg != null)
                            Utility.initErrorMessagePopupWindow(LoginActivity.this, msg);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // action selects the login operation on the server; the credentials go as form
                // fields.
                params.put("action", "login");
                params.put("username", username);
                params.put("password", password);
                return params;
            }
        };
        // Same policy as the history request: up to three tries, waiting 120, 240 and 480 seconds
        // with the default multiplier of 1.
        request.setRetryPolicy(new DefaultRetryPolicy(120000, 2, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        Volley.newRequestQueue(this).add(request);
    }
}
