package drarelor.com.calgarycab.Util;

import android.app.AlertDialog;
import android.content.Context;

public class Utility {

    /**
     * Shows the message in a dialog with an OK button that closes it.
     */
    public static void initErrorMessagePopupWindow(Context context, String message) {
        // A null button listener still closes the dialog when OK is pressed.
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton("OK", null)
                .show();
    }
}
