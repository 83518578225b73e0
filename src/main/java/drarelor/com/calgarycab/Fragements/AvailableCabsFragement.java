/*
 * Supplies ServerListFragement with the title, endpoint and action for cabs offered by their
 * owners, and builds the list adapter from the returned array.
 */
package drarelor.com.calgarycab.Fragements;

import android.support.v7.widget.RecyclerView;

import drarelor.com.calgarycab.Adapter.AvailableCabsAdapter;
import drarelor.com.calgarycab.entity.AvailableCabs;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Cabs whose owners posted that they need a driver, from the server's "availablecabs" list.
 */
public class AvailableCabsFragement extends ServerListFragement {
    @Override
    protected String title() {
        return "Available Cabs";
    }

    @Override
    protected String url() {
        return "https://taxidispatch.example/service/cab/index.php";
    }

    @Override
    protected String action() {
        return "availablecabs";
    }

    @Override
    protected RecyclerView.Adapter buildAdapter(JSONArray jsonArray) {
        ArrayList<AvailableCabs> list = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            // One AvailableCabs per array element, in server order; an empty array gives an empty
            // list.
            list.add(new AvailableCabs(jsonArray.optJSONObject(i)));
        }
        return new AvailableCabsAdapter(list, getContext());
    }
}
