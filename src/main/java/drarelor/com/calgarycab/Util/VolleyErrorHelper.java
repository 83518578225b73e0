/*
 * Turns a Volley error into a message for the user.
 */
package drarelor.com.calgarycab.Util;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;

public class VolleyErrorHelper {

    /**
     * The user's text for a Volley error, in the order of DashBoard's error branches; null when
     * none fits.
     */
    public static String getMessage(Object error, Context context) {
        if (error instanceof NetworkError) {
            return "Make sure network connection is ON.";
        } else if (error instanceof ServerError) {
            return "The server could not be found. Please try again after some time!!";
        } else if (error instanceof AuthFailureError) {
            // An auth failure gets the same no-internet text as NoConnectionError.
            return "Cannot connect to Internet...Please check your connection!";
        } else if (error instanceof ParseError) {
            return "Parsing error! Please try again after some time!!";
        } else if (error instanceof NoConnectionError) {
            return "Cannot connect to Internet...Please check your connection!";
        } else if (error instanceof TimeoutError) {
            return "Connection TimeOut! Please check your internet connection.";
        }
        return null;
    }
}
