/*
 * Acts as soon as it is created: it clears every "mylogin" preference, starts the login screen and
 * finishes the host activity, and it has no view of its own.
 */
package drarelor.com.calgarycab.Fragements;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import drarelor.com.calgarycab.Activity.LoginActivity;

/**
 * Clears the login preferences, opens the login screen and closes the dashboard.
 */
public class Logout extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // apply updates the in-memory preferences at once, so the login screen already sees them
        // cleared while the disk write is still pending.
        getActivity().getSharedPreferences("mylogin", Context.MODE_PRIVATE).edit().clear().apply();
        startActivity(new Intent(getActivity(), LoginActivity.class));
        getActivity().finish();
    }
}
