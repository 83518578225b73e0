/*
 * Sets the action bar title and greets the user by the name stored under Config.U_NAME_SHARED_PREF
 * in the "mylogin" preferences.
 */
package drarelor.com.calgarycab.Fragements;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import drarelor.com.calgarycab.R;
import drarelor.com.calgarycab.Util.Config;

/**
 * The first screen of the dashboard: a greeting with the user's name.
 */
public class Home extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("City Rides");
        View view = inflater.inflate(R.layout.home, container, false);
        // An absent name falls back to the empty string, which gives just "Welcome, ".
        String name = getActivity().getSharedPreferences("mylogin", Context.MODE_PRIVATE).getString(Config.U_NAME_SHARED_PREF, "");
        ((TextView) view.findViewById(R.id.tv_welcome)).setText("Welcome, " + name);
        return view;
    }
}
