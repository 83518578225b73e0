/*
 * Supplies ServerListFragement with the title, endpoint and action for driver reviews, and builds
 * the adapter that lists them from the returned array.
 */
package drarelor.com.calgarycab.Fragements;

import android.support.v7.widget.RecyclerView;

import drarelor.com.calgarycab.Adapter.DriverBehaviourAdapter;
import drarelor.com.calgarycab.entity.DriverBehaviour;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Reviews of drivers ("viewbehaviour"); the adapter adds comments and opens a person's history.
 */
public class DriverBehaviourFragement extends ServerListFragement {
    @Override
    protected String title() {
        return "Driver Behaviour";
    }

    @Override
    protected String url() {
        return "https://taxi-dispatch.example/service/behaviour/index.php";
    }

    @Override
    protected String action() {
        return "viewbehaviour";
    }

    @Override
    protected RecyclerView.Adapter buildAdapter(JSONArray jsonArray) {
        ArrayList<DriverBehaviour> list = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            // One DriverBehaviour per array element, in server order; an empty array gives an
            // empty list.
            list.add(new DriverBehaviour(jsonArray.optJSONObject(i)));
        }
        return new DriverBehaviourAdapter(list, getActivity());
    }
}
